// Stand-in for Flutter's FlutterEngine and FlutterEngineCache: no Dart VM; the engine holds the
// navigation channel (route stack) and the Dart executor (method channels).
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.NavigationChannel

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val navigationChannel = NavigationChannel()
    var isDestroyed = false
        private set

    fun destroy() {
        isDestroyed = true
    }
}

class FlutterEngineCache private constructor() {
    private val engines = HashMap<String, FlutterEngine>()

    fun put(engineId: String, engine: FlutterEngine?) {
        if (engine == null) engines.remove(engineId) else engines[engineId] = engine
    }

    fun get(engineId: String): FlutterEngine? = engines[engineId]

    fun contains(engineId: String): Boolean = engines.containsKey(engineId)

    fun remove(engineId: String): FlutterEngine? = engines.remove(engineId)

    fun clear() = engines.clear()

    companion object {
        private val instance = FlutterEngineCache()

        @JvmStatic
        fun getInstance(): FlutterEngineCache = instance
    }
}
