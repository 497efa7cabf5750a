// Stand-in for Flutter's DartExecutor: no Dart runs. It keeps the app's channel handlers, lets a
// caller play a Flutter page calling the app (invokeFromDart), and records what the app sent to Dart.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val sentToDart = ArrayList<Pair<String, MethodCall>>()

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun sendToDart(channel: String, call: MethodCall, result: MethodChannel.Result?) {
        sentToDart += channel to call
        result?.notImplemented()
    }

    /** What a Flutter page's call on [channel] does: the app's handler answers, or not implemented. */
    fun invokeFromDart(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(MethodCall(method, arguments), result)
    }
}
