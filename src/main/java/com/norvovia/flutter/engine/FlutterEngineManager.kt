package com.norvovia.flutter.engine

import android.net.Uri
import appcontext.AppContextHolder
import com.norvovia.flutter.bridge.FlutterBridgeHost
import com.norvovia.flutter.bridge.FlutterBridgeRegistry
import com.norvovia.flutter.model.FlutterPageSpec
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

/**
 * The app's Flutter engines: one prewarmed home engine per room, kept in the engine cache, and
 * one engine per opened page; hosts attach to show them and detach when they go.
 */
object FlutterEngineManager {
    const val HOME_ROUTE = "/home"
    private const val HOME_PREFIX = "home_"
    private var pageSequence = 0

    /** The engine needs nothing loaded before use. */
    suspend fun awaitInitialization(): Boolean = true

    fun homeEngineId(roomId: String): String = HOME_PREFIX + roomId

    /** Creates the room's home engine once; later calls for the same room keep it. */
    fun preloadHome(roomId: String) {
        val id = homeEngineId(roomId)
        if (FlutterEngineCache.getInstance().contains(id)) return
        createEngine(id, FlutterPageSpec(HOME_ROUTE, "home_flutter", mapOf("zbId" to roomId)))
    }

    /** The room's home page for [host]; returns the engine id to detach with. */
    fun attachHome(roomId: String, host: FlutterBridgeHost): Pair<String, FlutterFragment> {
        preloadHome(roomId)
        return attach(homeEngineId(roomId), host)
    }

    /** A page of its own for [host]; returns the engine id to detach with. */
    fun attachPage(spec: FlutterPageSpec, host: FlutterBridgeHost): Pair<String, FlutterFragment> {
        val id = "page_${++pageSequence}"
        createEngine(id, spec)
        return attach(id, host)
    }

    fun detachHost(id: String, host: FlutterBridgeHost) {
        val engine = FlutterEngineCache.getInstance().get(id) ?: return
        FlutterBridgeRegistry.unregister(engine, host)
        if (!id.startsWith(HOME_PREFIX)) {
            FlutterEngineCache.getInstance().remove(id)
            engine.destroy()
        }
    }

    private fun attach(id: String, host: FlutterBridgeHost): Pair<String, FlutterFragment> {
        FlutterBridgeRegistry.register(FlutterEngineCache.getInstance().get(id)!!, host)
        return id to FlutterFragment.withCachedEngine(id).build()
    }

    private fun createEngine(id: String, spec: FlutterPageSpec) {
        val engine = FlutterEngine(AppContextHolder.get())
        engine.navigationChannel.setInitialRoute(initialRoute(spec))
        FlutterEngineCache.getInstance().put(id, engine)
    }

    /** The page's arguments travel as the route's query. */
    private fun initialRoute(spec: FlutterPageSpec): String {
        if (spec.params.isEmpty()) return spec.route
        val builder = Uri.parse(spec.route).buildUpon()
        spec.params.forEach { (key, value) -> if (value != null) builder.appendQueryParameter(key, value.toString()) }
        return builder.build().toString()
    }
}
