/*
 * Adds a process-wide sandbox flag and sandbox activation to ServerDataCacheUtils, and forwards
 * intercepted requests to intercept. It also supplies helpers the cache uses for keys, scheme
 * checks and disk-full handling.
 */
package app.webcache

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Volatile so that a write from the completion handler is seen by readers on other threads.
 */
@Volatile
private var sandboxedState = false

/** Whether the cache runs in a fresh sandbox (cleared once when it was activated). */
var ServerDataCacheUtils.sandboxed: Boolean
    get() = sandboxedState
    set(value) {
        sandboxedState = value
    }

fun ServerDataCacheUtils.activateSandboxAsync(storageProvider: () -> CacheStorage): Deferred<Boolean> {
    if (sandboxed) return CompletableDeferred(true)
    // The flag is set when the clear finishes in any way, including a false result, a failure or
    // cancellation.
    return clearCache(storageProvider).also { it.invokeOnCompletion { _ -> sandboxed = true } }
}

fun ServerDataCacheUtils.reportHandled(
    request: H5ResourceRequest,
    storageProvider: () -> CacheStorage,
    isCacheEnabled: () -> Boolean,
    helper: ServerDataSwitchHelper,
): CachedHttpResponse? = intercept(request, storageProvider, isCacheEnabled, helper)

/**
 * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters; for example, byte 0x0a
 * becomes "0a".
 */
internal fun hashKey(value: String): String = java.security.MessageDigest.getInstance("SHA-256")
    .digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/**
 * The comparison ignores case, and null gives false.
 */
internal fun isWebScheme(scheme: String?): Boolean =
    scheme.equals("http", true) || scheme.equals("https", true)

/**
 * Checks the throwable and at most 15 of its causes for errno ENOSPC or a message that names it.
 */
internal fun isNoSpaceError(throwable: Throwable): Boolean =
    generateSequence(throwable) { it.cause }.take(16).any {
        (it is android.system.ErrnoException && it.errno == android.system.OsConstants.ENOSPC) ||
            it.message.orEmpty().contains("ENOSPC", true) || it.message.orEmpty().contains("No space left", true)
    }

internal fun reclaimSpace(storage: CacheStorage, reason: String, shouldProceed: () -> Boolean): Boolean =
    deleteSandbox(storage, reason, shouldProceed)

/** Static resources (js/css/images) are left to the WebView's own HTTP cache. */
object H5ResourceRouter {
    fun shouldUseCache(request: H5ResourceRequest): Boolean = false

    fun handle(
        context: Context,
        request: H5ResourceRequest,
        cacheProvider: () -> CacheStorage,
        enabledSupplier: () -> Boolean,
    ): CachedHttpResponse? = null
}
