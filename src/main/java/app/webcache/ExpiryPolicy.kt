package app.webcache

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * The cache's current generation. A scheduled clear moves it on first, so reads and writes of the
 * old generation stop being valid while the clear runs.
 */
class ExpiryPolicy(
    private val scope: CoroutineScope,
    private val onError: (Throwable) -> Unit,
) {
    private val latest = AtomicLong(1)

    fun getLatest(): Long? = latest.get()

    fun isValid(generation: Long): Boolean = latest.get() == generation

    fun schedule(block: suspend () -> Boolean): Deferred<Boolean> {
        latest.incrementAndGet()
        return scope.async {
            runCatching { block() }.onFailure(onError).getOrDefault(false)
        }
    }
}
