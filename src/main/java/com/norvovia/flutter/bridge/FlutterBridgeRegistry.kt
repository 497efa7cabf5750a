/*
 * Routes each Flutter engine's bridge method calls to the host showing that engine. register
 * records the engine's host and installs a channel handler that passes every call to dispatch.
 * dispatch unpacks the arguments map and calls the host or its delegate. unregister removes both,
 * but only for the host still recorded, while notifyWechatAuthorizationCompleted calls the other
 * way, into every registered engine.
 */
package com.norvovia.flutter.bridge

import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterNativePageRequest
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Joins each engine's bridge channel to the host that shows it: the calls a Flutter page makes
 * go to the host's [FlutterBridgeHostDelegate].
 */
object FlutterBridgeRegistry {
    /**
     * The Dart side must open its channel under the same name on the same engine.
     */
    const val CHANNEL = "com.norvovia/bridge"

    private val hosts = LinkedHashMap<FlutterEngine, FlutterBridgeHost>()

    fun register(engine: FlutterEngine, host: FlutterBridgeHost) {
        // Registering the same engine again replaces its host, and the new handler replaces the
        // old one on that channel.
        hosts[engine] = host
        MethodChannel(engine.dartExecutor, CHANNEL).setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = dispatch(host, call, result)
        })
    }

    fun unregister(engine: FlutterEngine, host: FlutterBridgeHost) {
        // A host that was already replaced leaves the newer host's registration untouched. For
        // example, a closing page detaching after another host took the same home engine changes
        // nothing.
        if (hosts[engine] !== host) return
        hosts.remove(engine)
        MethodChannel(engine.dartExecutor, CHANNEL).setMethodCallHandler(null)
    }

    fun notifyWechatAuthorizationCompleted() {
        hosts.keys.forEach { MethodChannel(it.dartExecutor, CHANNEL).invokeMethod("wechatAuthorizationCompleted", null) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatch(host: FlutterBridgeHost, call: MethodCall, result: MethodChannel.Result) {
        val delegate = host.flutterBridgeDelegate
        // Arguments that are not a map are treated as an empty map, so every lookup below falls
        // back to its default.
        val args = (call.arguments as? Map<String, Any?>).orEmpty()
        when (call.method) {
            "openNativePage" -> {
                delegate.openNativePage(
                    FlutterNativePageRequest(args["page"] as? String ?: "", (args["params"] as? Map<String, Any?>).orEmpty())
                )
                result.success(null)
            }
            "requestLogin" -> {
                delegate.requestLogin(args["route"] as? String)
                result.success(null)
            }
            "close" -> {
                delegate.close()
                result.success(null)
            }
            "homeComponentCapabilities" -> result.success(delegate.homeComponentCapabilities().toList())
            "getQuickSwitchRooms" -> delegate.getQuickSwitchRooms { result.success(it) }
            "switchQuickSwitchRoom" -> delegate.switchQuickSwitchRoom(args["id"]?.toString().orEmpty()) { result.success(it) }
            "homeVideoFullscreen" -> {
                // Only a boolean true turns fullscreen on; a missing or non-boolean value means
                // false.
                host.onFlutterHomeVideoFullscreen(args["fullscreen"] == true)
                result.success(null)
            }
            "subscribeHomeTopic" -> host.onFlutterHomeTopicSubscribe(
                FlutterHomeTopicSubscriptionRequest(args["zbId"]?.toString().orEmpty(), args["subscribe"] != false)
            ) { result.success(it.toMap()) }
            "openMemberRegistration" -> {
                val bootstrap = FlutterBootstrapContext(args["zbId"]?.toString().orEmpty(), args["userId"]?.toString().orEmpty())
                val handled = delegate.openMemberRegistration(args["url"]?.toString().orEmpty(), bootstrap) { result.success(it) }
                // A false return means the delegate will not call back, so the call is answered
                // with null here instead.
                if (!handled) result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
