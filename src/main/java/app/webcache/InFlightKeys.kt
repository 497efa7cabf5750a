package app.webcache

import java.util.concurrent.ConcurrentHashMap

/** Keys being refreshed right now, so one url is fetched once at a time. */
class InFlightKeys {
    private val inFlight = ConcurrentHashMap<String, Any>()

    fun tryAcquire(key: String): Any? {
        val token = Any()
        return if (inFlight.putIfAbsent(key, token) == null) token else null
    }

    fun release(key: String, token: Any) {
        inFlight.remove(key, token)
    }
}
