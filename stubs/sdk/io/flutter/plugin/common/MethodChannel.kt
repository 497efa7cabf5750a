// Stand-in for Flutter's io.flutter.plugin.common (BinaryMessenger, MethodChannel, MethodCall):
// the Flutter engine is not served. Calls go through the stand-in DartExecutor by channel name.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)
    fun sendToDart(channel: String, call: MethodCall, result: MethodChannel.Result?)
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /**
     * Arguments that are not a map give null here and false in hasArgument, while Flutter also
     * reads a JSONObject and throws ClassCastException for other types.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<String, Any?>)?.get(key) as T?

    fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) == true

    override fun toString(): String = "MethodCall($method, $arguments)"
}

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) =
        messenger.sendToDart(name, MethodCall(method, arguments), callback)
}
