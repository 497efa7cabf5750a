package app.download

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.norvovia.utils.LogFileOutputUtils
import java.lang.ref.WeakReference

/** `PerfInterface`: the page's timing lines, written to the web log in debug builds. */
class PerfLogger(fragment: Fragment, private val output: LogFileOutputUtils) {
    private val fragmentRef = WeakReference(fragment)

    @JavascriptInterface
    fun log(message: String) {
        val name = fragmentRef.get()?.javaClass?.simpleName ?: return
        output.logD("[$name] $message")
    }
}

/** `LKLWebObject`: the Lakala pay page's channel; it offers no methods. */
class LkLWebBridge(fragment: Fragment) {
    private val fragmentRef = WeakReference(fragment)
}

/** `sdkManager`: it offers no methods. */
class SdkManagerBridge(fragment: Fragment) {
    private val fragmentRef = WeakReference(fragment)
}
