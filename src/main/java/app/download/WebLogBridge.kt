/*
 * Lets a WebView page's JavaScript call logRequest, which writes each message to the log utility
 * between a line of fifty '*' and a line of fifty '='. The fragment and the log utility are both
 * held weakly, and a call made after either has been collected is dropped. Each separator string
 * is built once per instance, on first use.
 */
package app.download

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.norvovia.utils.LogFileOutputUtils
import java.lang.ref.WeakReference

/**
 * WebView 日志桥接类。
 *
 * <p>通过 JavascriptInterface 接收页面的日志请求。
 *
 * 使用 WeakReference 持有 Fragment 与日志工具的引用。
 */
class WebLogBridge(
    fragment: Fragment,
    logUtils: LogFileOutputUtils
) {

    private val fragmentRef: WeakReference<Fragment> = WeakReference(fragment)

    private val logUtilsRef: WeakReference<LogFileOutputUtils> = WeakReference(logUtils)

    private val starsSeparatorLazy = lazy { starsLine() }

    private val equalsSeparatorLazy = lazy { equalsLine() }

    private fun equalsSeparator(): String = equalsSeparatorLazy.value

    private fun starsSeparator(): String = starsSeparatorLazy.value

    @JavascriptInterface
    fun logRequest(message: String?) {
        // The fragment serves only as a liveness check; a null message is logged as an empty line.
        if (fragmentRef.get() == null) return
        val log = logUtilsRef.get() ?: return
        log.logD(starsSeparator())
        log.logD(message ?: "")
        log.logD(equalsSeparator())
    }

    companion object {
        private fun equalsLine(): String = String(CharArray(50) { '=' })

        private fun starsLine(): String = String(CharArray(50) { '*' })
    }
}
