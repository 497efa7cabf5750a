/*
 * Receives the page's at-top reports through the JavaScript interface, logs them, and forwards
 * them to the coordinator.
 */
package app.webcache

import android.webkit.JavascriptInterface
import app.share.Logger

internal class ScrollCheckBridge(
    private val coordinator: ScrollCheckCoordinator
) {
    @JavascriptInterface
    fun updateTopState(navigationId: Long, atTop: Boolean) {
        Logger.log("ScrollCheckJs ==>", "[hashCode:${hashCode()}][navigationId:$navigationId][atTop:${atTop}]")
        coordinator.updateH5AtTop(navigationId, atTop)
    }
}
