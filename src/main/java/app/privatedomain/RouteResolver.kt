package app.privatedomain

import android.net.Uri
import com.norvovia.bean.InuseTemplateBean

/** Turns the room's consult setting into a destination: an H5 link, the agent card or the setting's own detail. */
object RouteResolver {
    sealed class RouteResult {
        data class Url(val url: String) : RouteResult()
        object Agent : RouteResult()
        object Detail : RouteResult()
    }

    fun appendParam(url: String?, arg: String, value: String): String {
        if (url.isNullOrBlank()) return ""
        val uri = Uri.parse(url)
        if (uri.getQueryParameter(arg) != null) return url
        return uri.buildUpon().appendQueryParameter(arg, value).build().toString()
    }

    /** qrCodeType "1": the link, with the room, the viewer (the given user, else the signed-in one) and the channel; "2": agent card; "3": detail. */
    fun resolve(qrCodeType: String?, qrCodeUrl: String?, zbid: String, currentUserId: String?, userId: String?, channel: String): RouteResult? =
        when (qrCodeType) {
            "1" -> qrCodeUrl?.takeIf { it.isNotBlank() }?.let { url ->
                var result = appendParam(url, "zbid", zbid)
                (userId?.takeIf { it.isNotBlank() } ?: currentUserId)?.let { result = appendParam(result, "userId", it) }
                RouteResult.Url(appendParam(result, "channel", channel))
            }
            "2" -> RouteResult.Agent
            "3" -> RouteResult.Detail
            else -> null
        }

    fun fromInuseTemplate(template: InuseTemplateBean?): PrivateDomainUiState? =
        template?.takeIf { !it.content.isNullOrBlank() }?.let { PrivateDomainUiState.Template(it) }
}
