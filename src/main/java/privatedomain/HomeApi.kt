package privatedomain

import android.app.Activity
import android.net.Uri
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils

/** Opens what a Flutter page links to: a native route, a decoration navigation link, a web page. */
object HomeApi {

    /** A route of the app's own pages opens in Flutter with the link's query as arguments. */
    fun openNativeRoute(activity: Activity, linkType: Int, link: String?, params: Map<String, Any?>?) {
        if (link.isNullOrBlank()) return
        val uri = Uri.parse(link)
        if (uri.scheme != null) return openWebPage(activity, linkType, link, LiveRoomsSwitchUtils.getDomainUrl())
        val args = LinkedHashMap<String, Any?>()
        uri.queryParameterNames.forEach { args[it] = uri.getQueryParameter(it) }
        params?.let(args::putAll)
        IntentUtils.startFlutterActivity(activity, FlutterPageSpec(uri.path.orEmpty(), "native_route", args))
    }

    /** A goods link opens the goods page; any other link opens as a web page of the room's domain. */
    fun openNavigation(
        activity: Activity,
        linkType: Int?,
        link: String?,
        domainUrl: String?,
        appId: String?,
        appUsername: String?,
        goodsId: String?,
        generalizeShopId: String?,
        agt: String?,
    ) {
        if (!goodsId.isNullOrBlank()) {
            val params = mapOf("goodsId" to goodsId, "zbid" to LiveRoomsSwitchUtils.getZBId())
            IntentUtils.startFlutterActivity(activity, FlutterPageSpec("/goods-detail", "sortlist_goods", params))
            return
        }
        if (link.isNullOrBlank()) return
        openWebPage(activity, linkType ?: -1, link, domainUrl?.takeIf { it.isNotBlank() } ?: LiveRoomsSwitchUtils.getDomainUrl())
    }

    /** A relative [url] is taken against [domain]. */
    fun openWebPage(activity: Activity, linkType: Int, url: String, domain: String?) {
        val full = if (Uri.parse(url).scheme != null) url else domain.orEmpty().trimEnd('/') + "/" + url.trimStart('/')
        IntentUtils.startH5TopicLiveActivity(activity, full)
    }
}
