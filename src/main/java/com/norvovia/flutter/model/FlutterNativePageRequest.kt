package com.norvovia.flutter.model

/** A Flutter page asking the app to open a native page: its name and arguments. */
data class FlutterNativePageRequest(
    val page: String,
    val params: Map<String, Any?> = emptyMap()
) {
    /** "flutterPage" requests name the route, page name and arguments of another Flutter page. */
    fun toFlutterPageSpec(): FlutterPageSpec? {
        val route = (params["route"] as? String)?.takeIf { it.isNotBlank() } ?: return null
        val name = (params["name"] as? String)?.takeIf { it.isNotBlank() } ?: "flutter_page"
        @Suppress("UNCHECKED_CAST")
        val args = (params["params"] as? Map<String, Any?>).orEmpty()
        return FlutterPageSpec(route, name, args)
    }
}
