package com.norvovia.flutter.model

/** What a Flutter page started with (room, user), handed back with its bridge calls. */
data class FlutterBootstrapContext(
    val zbId: String = "",
    val userId: String = "",
    val extras: Map<String, Any?> = emptyMap()
)
