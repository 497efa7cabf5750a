/*
 * Decides whether a web resource request gets a cached response and owns the one lazily created
 * cache storage. interceptRequest sends cache-eligible requests to H5ResourceRouter. Other
 * requests go to ServerDataCacheUtils only when the helper reports a cache or fallback switch.
 * Both receive cacheProvider and enabledSupplier, so storage is built only if they invoke the
 * provider, and they read the current flag rather than a copy. Any exception during interception
 * is swallowed and the result becomes null.
 */
package app.webcache

import android.content.Context
import android.system.Os
import appcontext.AppContextHolder
import java.io.File

object H5CacheManager {
    const val CACHE_DIR_NAME = "h5cache"

    /**
     * Volatile so that a change made on one thread is seen by enabledSupplier calls on
     * interception threads.
     */
    @Volatile
    var enabled: Boolean = true

    /**
     * Holds no state of its own; every read and write goes to ServerDataCacheUtils.sandboxed.
     */
    var sandboxed: Boolean
        get() = ServerDataCacheUtils.sandboxed
        set(value) {
            ServerDataCacheUtils.sandboxed = value
        }

    @Volatile
    private var cache: CacheStorage? = null

    private val lock = Any()

    private val cacheProvider = { createCache() }

    private val enabledSupplier = { enabled }

    fun activateSandboxAsync(): kotlinx.coroutines.Deferred<Boolean> {
        return ServerDataCacheUtils.activateSandboxAsync(cacheProvider)
    }

    fun interceptRequest(
        request: H5ResourceRequest?,
        helper: ServerDataSwitchHelper
    ): CachedHttpResponse? {
        // A disabled manager or a null request returns null before any routing or storage
        // creation.
        if (!enabled || request == null) return null

        return runCatching {
            if (H5ResourceRouter.shouldUseCache(request)) {
                H5ResourceRouter.handle(
                    context = AppContextHolder.appContext(),
                    request = request,
                    cacheProvider = cacheProvider,
                    enabledSupplier = enabledSupplier
                )
            } else {
                // Without either switch on the helper, a request the router rejects is not
                // forwarded and yields null.
                if (helper.hasCacheSwitch() || helper.hasFallbackSwitch()) {
                    ServerDataCacheUtils.reportHandled(
                        request,
                        cacheProvider,
                        enabledSupplier,
                        helper
                    )
                } else {
                    null
                }
            }
        }.onFailure { throwable ->
            logError("H5缓存拦截失败", throwable)
        }.getOrNull()
    }

    /**
     * Builds the storage if it does not exist yet, then deletes all of it; any exception yields
     * false.
     */
    fun clearCache(context: Context): Boolean {
        return runCatching {
            deleteSandbox(
                getOrCreateCache(context.applicationContext),
                "主动清理"
            )
        }.onFailure { throwable ->
            logError("清理h5cache失败", throwable)
        }.getOrDefault(false)
    }

    private fun getOrCreateCache(context: Context): CacheStorage {
        // Double-checked creation: the volatile fast path skips the lock, and the re-check under
        // the lock ensures a single CacheStorage even when threads race.
        cache?.let { return it }
        synchronized(lock) {
            cache?.let { return it }
            // Uses the external cache directory when available and falls back to the internal
            // cache directory when externalCacheDir is null.
            val baseDir = File(context.externalCacheDir ?: context.cacheDir, CACHE_DIR_NAME)
            return CacheStorage(
                rootDir = baseDir,
                renameFile = { source, destination ->
                    Os.rename(source.absolutePath, destination.absolutePath)
                }
            ).also { cache = it }
        }
    }

    private fun createCache(): CacheStorage {
        return getOrCreateCache(AppContextHolder.appContext())
    }

    fun logError(message: String, throwable: Throwable? = null) {
        // 暂无数据上报
    }
}
