/*
 * Wraps a PopupBlockState and exposes its navigation and allow switches, plus several alias
 * methods that forward to them. A popup script is built only after the page has finished, and it
 * is tagged with the current navigation id. The page reports back through PopupJsBridge, and each
 * report is passed to dispatchToMain before it touches the shared state.
 */
package app.webcache

import android.webkit.JavascriptInterface

internal class HomePopupBridge(
    private val dispatchToMain: (() -> Unit) -> Unit,
    onBlockedChanged: (Boolean) -> Unit
) {
    private val popupState = PopupBlockState(onBlockedChanged)
    private val jsBridge = PopupJsBridge()

    fun startNavigation() {
        popupState.startNavigation()
    }

    fun finishNavigation() {
        popupState.finishNavigation()
    }

    fun setAllowed(value: Boolean) {
        popupState.setAllowed(value)
    }

    /**
     * Returns null until finishNavigation has run, so no script exists before the page load
     * completes.
     */
    fun buildPopupScript(): String? {
        return if (popupState.isPageFinished) {
            HomePopupScript.buildPopupScript(popupState.navigationId)
        } else {
            null
        }
    }

    fun reset() = startNavigation()

    /** Hides the popup state at once (page gone or failed). */
    fun dismiss() = setAllowed(false)

    fun pendingScript(): String? = buildPopupScript()

    fun setActive(active: Boolean) = setAllowed(active)

    fun jsInterface(): PopupJsBridge = jsBridge()

    fun jsBridge(): PopupJsBridge {
        return jsBridge
    }

    inner class PopupJsBridge {
        @JavascriptInterface
        fun updatePopupState(navigationId: Long, value: Boolean) {
            // WebView calls JavascriptInterface methods on a background thread, so the state
            // update is handed to dispatchToMain instead of being run inline.
            dispatchToMain {
                popupState.update(navigationId, value)
            }
        }
    }

    companion object {
        const val bridgeName: String = "VzanHomePopupBridge"
        /**
         * The && guard makes this a no-op on pages where the tracker object was never installed.
         */
        val refreshScript: String =
            "window.__vzanHomePopupTracker && window.__vzanHomePopupTracker.refresh();"
        fun showScript(): String = refreshScript

        val clickMaskScript: String =
            "window.__vzanHomePopupTracker && window.__vzanHomePopupTracker.clickMask();"
    }
}
