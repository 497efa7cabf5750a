// Stand-in for Flutter's NavigationChannel: keeps the route stack the app asks for.
package io.flutter.embedding.engine.systemchannels

class NavigationChannel {
    val routes = ArrayList<String>()
    var listener: (() -> Unit)? = null

    fun setInitialRoute(initialRoute: String) {
        routes.clear()
        routes += initialRoute
        listener?.invoke()
    }

    fun pushRoute(route: String) {
        routes += route
        listener?.invoke()
    }

    fun popRoute() {
        if (routes.size > 1) routes.removeAt(routes.size - 1)
        listener?.invoke()
    }
}
