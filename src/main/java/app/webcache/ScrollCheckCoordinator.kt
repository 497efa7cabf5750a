/*
 * Decides whether pull-to-refresh may start. It combines the page's own at-top report with the
 * view's canScrollUp check. Each page start increments navigationId and clears both flags. The
 * injected script carries that id, so reports from earlier pages are discarded.
 */
package app.webcache

import app.share.Logger

internal class ScrollCheckCoordinator(
    private val canScrollUp: () -> Boolean,
    private val contentHeight: () -> Int
) {
    /**
     * These fields are volatile because the bridge writes them from the JavaScript thread, while
     * other callers read them.
     */
    @Volatile
    private var navigationId = 0L

    @Volatile
    private var h5AtTop = false

    @Volatile
    private var mainFrameError = false

    private val bridge = ScrollCheckBridge(this)

    fun startNavigation(url: String? = null) {
        navigationId++
        h5AtTop = false
        mainFrameError = false
        Logger.log("ScrollCheckJs ==>", "[hashCode:${hashCode()}][navigationId:${navigationId}][h5AtTop:${h5AtTop}][mainFrameError:${mainFrameError}][url = ${url}]")
    }

    fun markMainFrameError() {
        mainFrameError = true
        Logger.log("ScrollCheckJs ==>", "[hashCode:${hashCode()}][navigationId:${navigationId}][h5AtTop:${h5AtTop}][mainFrameError:${mainFrameError}]")
    }

    fun resetH5AtTop() {
        h5AtTop = false
        Logger.log("ScrollCheckJs ==>", "[hashCode:${hashCode()}][navigationId:${navigationId}][h5AtTop:${h5AtTop}][mainFrameError:${mainFrameError}]")
    }

    fun updateH5AtTop(id: Long, atTop: Boolean) {
        // Stale ids are ignored, and so are reports arriving after a main-frame error, but the
        // line is logged either way.
        if (id == navigationId && !mainFrameError) {
            h5AtTop = atTop
        }
        Logger.log("ScrollCheckJs ==>", "[hashCode:${hashCode()}][navigationId:${navigationId}][h5AtTop:${h5AtTop}][mainFrameError:${mainFrameError}]")
    }

    fun buildScript(url: String?): String {
        val script = PullRefreshScript.buildPullRefreshScript(navigationId)
        Logger.log("ScrollCheckJs ==>", "[hashCode:${script.hashCode()}][navigationId:${navigationId}][h5AtTop:${h5AtTop}][mainFrameError:${mainFrameError}][url = ${url}]")
        return script
    }

    fun isRefreshAllowed(): Boolean {
        // An error page or a page with no content height always allows refresh. Example: if
        // contentHeight returns 0, the result is true whatever h5AtTop says.
        if (mainFrameError || contentHeight() <= 0) return true
        if (!h5AtTop) return false
        val canScroll = canScrollUp()
        Logger.log("ScrollCheckJs ==>", "[hashCode:${hashCode()}][navigationId:${navigationId}][h5AtTop:${h5AtTop}][mainFrameError:${mainFrameError}][canRefresh:$canScroll]")
        // canScrollUp true means the view is not at its top, so refresh is refused.
        return !canScroll
    }

    fun jsBridge(): ScrollCheckBridge {
        return bridge
    }

    /**
     * Touch down clears the flag, so a gesture can refresh only after the page sends a new at-top
     * report.
     */
    fun onTouchDown() = resetH5AtTop()

    fun onPageStarted(url: String?) = startNavigation(url)

    fun onMainFrameError() = markMainFrameError()

    fun pageFinishedScript(url: String?): String = buildScript(url)

    fun canRefresh(): Boolean = isRefreshAllowed()

    fun jsInterface(): ScrollCheckBridge = jsBridge()
}
