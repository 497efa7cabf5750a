package app.download

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.share.UserSession
import com.norvovia.utils.LogFileOutputUtils

/** Debug tooling of the web pages: log files, the log view and the injected debug scripts. */
object JsProvider {

    fun isDebugMode(): Boolean = UserSession.isDebug()

    fun createWebLogOutput(): LogFileOutputUtils = LogFileOutputUtils("WebLog.log")

    fun createNetworkLogOutput(): LogFileOutputUtils = LogFileOutputUtils("WebNetwork.log")

    /** A small line over the page that shows where the debug logs go. */
    fun createDebugView(fragment: Fragment, web: LogFileOutputUtils, net: LogFileOutputUtils): TextView =
        TextView(fragment.requireContext()).apply {
            textSize = 10f
            text = "${web.file().name} / ${net.file().name}"
        }

    /** Forwards the page's console and XHR/fetch to the AndroidNetworkLogger bridge. */
    suspend fun loadInjectScript(): String? = """
        (function(){
          if (window.__appNetLog || !window.AndroidNetworkLogger) return;
          window.__appNetLog = true;
          var open = XMLHttpRequest.prototype.open;
          XMLHttpRequest.prototype.open = function(m, u){ AndroidNetworkLogger.logRequest(m + ' ' + u); return open.apply(this, arguments); };
          if (window.fetch) { var f = window.fetch; window.fetch = function(u, o){ AndroidNetworkLogger.logRequest(((o && o.method) || 'GET') + ' ' + u); return f.apply(this, arguments); }; }
        })();
    """.trimIndent()

    /** Reports the page's load timing to the PerfInterface bridge. */
    suspend fun loadPollingScript(): String? = """
        (function(){
          if (!window.PerfInterface || !window.performance) return;
          var t = performance.timing;
          PerfInterface.log('load ' + (t.loadEventEnd - t.navigationStart) + ' ms ' + location.href);
        })();
    """.trimIndent()

    suspend fun loadScript(): String? = if (isDebugMode()) loadInjectScript() else null
}
