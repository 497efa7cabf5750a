package com.norvovia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.share.ActivityStack
import app.share.UserSession

object WebViewConfig {

    /** The orderId the page handed over for the mini-program / pay round trip. */
    var orderId: String? = null

    const val webUA: String = "NorvoviaApp/Android"

    private val topicPath = Regex("/live/tvchat-(\\d+)")

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun isTopicPageUrl(url: String?): Boolean = !url.isNullOrEmpty() && topicPath.containsMatchIn(url)

    fun getTopicIdByPageUrl(url: String): String = topicPath.find(url)?.groupValues?.get(1) ?: ""

    fun isYiBaoPayUrl(url: String?): Boolean = url?.contains("yeepay.com") == true

    /** Pages tell their host app type by `apptp`; the Android app is "1". */
    fun replaceAppTpParam(url: String?): String? {
        if (url.isNullOrEmpty() || !url.contains("apptp=")) return url
        return url.replace(Regex("apptp=[^&#]*"), "apptp=1")
    }

    /** In the debug build the page gets `vconsole=1` so its console shows. */
    fun getDebugStr(url: String?): String? {
        if (url.isNullOrEmpty() || !UserSession.isDebug() || url.contains("vconsole=")) return url
        return url + (if (url.contains("?")) "&" else "?") + "vconsole=1"
    }

    /** The same page on the room's own domain, used once when the first host can't be resolved. */
    fun replaceDomainForFallback(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val uri = Uri.parse(url)
        val domain = Uri.parse(LiveRoomsSwitchUtils.getDomainUrl())
        if (domain.host.isNullOrEmpty() || domain.host == uri.host) return url
        return uri.buildUpon().scheme(domain.scheme).encodedAuthority(domain.encodedAuthority).build().toString()
    }

    /** Opens the native "mine" page: back to the home (launcher) activity on its mine tab. */
    fun goCenter() {
        val activity = ActivityStack.currentActivity() ?: return
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(intent.putExtra("type", "mine").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
