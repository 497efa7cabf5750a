package com.norvovia.ui.web

import android.content.pm.ActivityInfo
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.viewmodel.BaseWebViewViewModel

/**
 * The `android` object of the app's web pages: what a page asks the app to do. Calls arrive on the
 * WebView's JS thread and run on the main thread.
 */
class WebJsBridge(private val fragment: Fragment) {

    companion object {
        /** "landscape" / "portrait": how the next full-screen video is shown. */
        @JvmStatic
        var pendingOrientation: String? = null
    }

    private val model: BaseWebViewViewModel?
        get() = when (fragment) {
            is BaseTbsWebViewFragment<*, *> -> fragment.webViewModel
            is BaseWebViewFragment<*, *> -> fragment.webViewModel
            else -> null
        }

    private fun onMain(block: () -> Unit) {
        val activity = fragment.activity ?: return
        activity.runOnUiThread { if (fragment.isAdded) block() }
    }

    /** Asks the user to confirm, then logs out. */
    @JavascriptInterface
    fun logout() = onMain { (fragment as? BaseTbsWebViewFragment<*, *>)?.confirmLogout() ?: (fragment as? BaseWebViewFragment<*, *>)?.confirmLogout() }

    /** "0" hides the page's native top bar, anything else shows it. */
    @JavascriptInterface
    fun setTopBar(value: String?) = onMain {
        (fragment as? BaseTbsWebViewFragment<*, *>)?.onTopBarVisibleChanged(value)
        (fragment as? BaseWebViewFragment<*, *>)?.onTopBarVisibleChanged(value)
    }

    /** The page's pull-to-refresh switch. */
    @JavascriptInterface
    fun setRefreshState(state: String?) = onMain {
        (fragment as? BaseTbsWebViewFragment<*, *>)?.onRefreshStateChanged(state)
        (fragment as? BaseWebViewFragment<*, *>)?.getRefreshLayout()?.setEnableRefresh(state != "0")
    }

    /** "landscape" or "portrait": turns the screen now and for the next full-screen video. */
    @JavascriptInterface
    fun setOrientation(orientation: String?) = onMain {
        pendingOrientation = orientation
        val value = if (orientation == "landscape") ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (fragment as? BaseTbsWebViewFragment<*, *>)?.setScreenOrientation(value) ?: fragment.activity?.let { it.requestedOrientation = value }
    }

    /** The page signed in as another account: switch the app to it. */
    @JavascriptInterface
    fun switchAccount(cookie: String?) = onMain { cookie?.takeIf { it.isNotBlank() }?.let { model?.onCookieReceived(it) } }

    /** Subscribe (or unsubscribe) the current room's live-start push. */
    @JavascriptInterface
    fun subscribeLive() = onMain { model?.getMsgSetting() }

    /** The page's live-alert switch: "1" on, anything else off. */
    @JavascriptInterface
    fun setLiveAlert(state: String?) = onMain { (fragment as? BaseWebViewFragment<*, *>)?.onPageSwitchChanged(state == "1") }

    /** Shows the topic dialog of a topic the page recognised in a link. */
    @JavascriptInterface
    fun openHistoryTopic(url: String?) = onMain { url?.takeIf { it.isNotBlank() }?.let { model?.getHistoryTopic(it) } }

    /** Binds the user to the room (agent binding from a page). */
    @JavascriptInterface
    fun bindLiveRoom(path: String?, zbId: String?) = onMain { path?.let { model?.bindLiveRoom(it, zbId) } }

    /** Opens an app link (scanned or pasted) the page hands over. */
    @JavascriptInterface
    fun openLink(url: String?) = onMain { url?.takeIf { it.isNotBlank() }?.let { model?.handleDeepLink(fragment, it) } }
}
