package com.norvovia.flutter.model

import java.io.Serializable

/** A Flutter page to show: its route, the page name Flutter registers it under, its arguments. */
data class FlutterPageSpec(
    val route: String,
    val name: String,
    val params: Map<String, Any?> = emptyMap()
) : Serializable
