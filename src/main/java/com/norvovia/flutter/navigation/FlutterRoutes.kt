/*
 * Maps H5 links onto Flutter page specs for the short-video and member sections. flutterRouteOf
 * matches a link's path against a section's known routes and copies its query parameters. Each
 * section then adds the current zbId when the link lacks one.
 */
package com.norvovia.flutter.navigation

import android.net.Uri
import com.norvovia.flutter.model.FlutterPageSpec

/** H5 links whose pages the app shows in Flutter: the path from its Flutter route prefix on. */
private fun flutterRouteOf(url: String?, prefix: String, routes: Set<String>): Pair<String, MutableMap<String, Any?>>? {
    if (url.isNullOrBlank()) return null
    val uri = Uri.parse(url)
    val path = uri.path ?: return null
    // Routes are tried in set order by path suffix, so "/short-video" sits last;
    // "/x/short-video/detail" matches the detail route before it.
    val route = routes.firstOrNull { path.endsWith(it) } ?: return null
    if (!route.startsWith(prefix)) return null
    val params = LinkedHashMap<String, Any?>()
    // Each query name keeps only its first value.
    uri.queryParameterNames.forEach { params[it] = uri.getQueryParameter(it) }
    return route to params
}

object ShortVideoRoutes {
    private val routes = setOf("/short-video/home", "/short-video/success", "/short-video/detail", "/short-video")

    fun fromUrl(url: String?, zbId: String): FlutterPageSpec? {
        val (route, params) = flutterRouteOf(url, "/short-video", routes) ?: return null
        // getOrPut keeps a zbId already present in the link.
        if (zbId.isNotEmpty()) params.getOrPut("zbId") { zbId }
        return FlutterPageSpec(route, "short_video", params)
    }

    fun isDetailUrl(url: String?): Boolean = flutterRouteOf(url, "/short-video", routes)?.first == "/short-video/detail"
}

object MemberRoutes {
    private val routes = setOf("/member/index", "/member/frame-register", "/member/privilege", "/member/discount", "/member/redPacket")

    fun fromUrl(url: String?, zbId: String): FlutterPageSpec? {
        val (route, params) = flutterRouteOf(url, "/member", routes) ?: return null
        if (zbId.isNotEmpty()) params.getOrPut("zbId") { zbId }
        return FlutterPageSpec(route, "member", params)
    }
}
