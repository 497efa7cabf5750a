package com.norvovia.flutter.bridge

/** An activity that shows Flutter pages and answers their bridge calls. */
interface FlutterBridgeHost {
    val flutterBridgeDelegate: FlutterBridgeHostDelegate

    fun onFlutterHomeVideoFullscreen(isVideoFullscreen: Boolean) {}

    fun onFlutterHomeTopicSubscribe(
        request: FlutterHomeTopicSubscriptionRequest,
        result: (FlutterHomeTopicSubscriptionResult) -> Unit
    ) {
        flutterBridgeDelegate.subscribeHomeTopic(request, result)
    }
}

/** The home page asking to subscribe (or unsubscribe) the room's live topic. */
data class FlutterHomeTopicSubscriptionRequest(
    val zbId: String,
    val subscribe: Boolean
)

/** status: "subscribed", "submitted", "cancelled", "failed" or "unsupported". */
data class FlutterHomeTopicSubscriptionResult(
    val status: String,
    val subscribed: Boolean?,
    val message: String
) {
    fun toMap(): Map<String, Any?> = mapOf("status" to status, "subscribed" to subscribed, "message" to message)

    companion object {
        fun unsupported() = FlutterHomeTopicSubscriptionResult("unsupported", null, "")
    }
}
