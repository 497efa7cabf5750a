/*
 * Serves selected H5 JSON API responses to a WebView from a disk cache and refreshes them in the
 * background. intercept filters a request by path, switches and method, and names the entry from
 * the URL plus the current zbId and uid. It then returns a stored body, or a synthetic CORS
 * preflight reply, while queuing a refresh. The refresh runs on a single-thread scope, downloads
 * the URL with the original headers, keeps the body only if it is JSON marked successful, and
 * commits it through CacheStorage. Three values gate every stage: the expiry policy's generation,
 * storage.generation(), and generationCounter, which is bumped whenever the enable switch flips.
 */
package app.webcache

import android.webkit.CookieManager
import app.share.Logger
import app.share.UserSession
import com.google.gson.JsonParser
import com.norvovia.utils.LiveRoomsSwitchUtils
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.Reader
import java.io.StringReader
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object ServerDataCacheUtils {
    private val logTag = "ServerDataCacheUtils===>"

    /**
     * Only exact path matches count. Query strings are not part of uri.path, so every query
     * variant of these paths qualifies and is told apart by the cache name built from the full
     * URL.
     */
    private val cacheableApiPaths = hashSetOf(
            "/generic/v1/wx/indexTemplate/get_use_indextemplate_data",
            "/api/v2/product/getproductlistbyindex",
            "/health/v1/h5/customer/getFollowInfo"
    )

    // 后台刷新任务在单线程上串行执行。
    private val cacheScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1) + CoroutineName("h5-api-cache"))
    /**
     * Keys of refreshes currently queued or running, so the same entry is not downloaded twice at
     * once.
     */
    private val inFlightKeys = InFlightKeys()
    private val expiryPolicy = ExpiryPolicy(
            CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("h5-api-cache-clear"))
    ) {
        logWarning("异步清理接口缓存失败", it)
    }

    @Volatile
    private var cacheEnabled = true
    /**
     * Bumped on each real change of cacheEnabled. Background jobs record it at enqueue time and
     * give up if it has moved.
     */
    private val generationCounter = AtomicLong()

    /**
     * Setting the same value again returns early, so the counter only moves on an actual toggle.
     */
    fun setCacheEnabled(enabled: Boolean) {
        if (cacheEnabled == enabled) return
        cacheEnabled = enabled
        generationCounter.incrementAndGet()
    }

    fun isCacheEnabled(): Boolean = cacheEnabled

    /**
     * 是否需要接口缓存或请求都 先返回空交给 WebView  走真实网络；
     * 有缓存时返回本地响应，后台线程同步更新缓存
     */
    fun intercept(
        request: H5ResourceRequest,
        storageProvider: () -> CacheStorage,
        isCacheEnabled: () -> Boolean,
        h5CacheServerDataSwitchHelper: ServerDataSwitchHelper
        ): CachedHttpResponse? {
        // Any exception in the checks, the callbacks or the read is logged and turned into null
        // instead of being thrown into the WebView.
        return runCatching {
            Logger.info("======NoNeededCacheAPI==" + request.uri.path)
            //只缓存列出的接口
            if (!cacheableApiPaths.contains(request.uri.path)) {
                return@runCatching null
            }
            //是否允许走缓存的预检水或GET
            if (!h5CacheServerDataSwitchHelper.isPreFlightOptionsEnable() && !h5CacheServerDataSwitchHelper.isGetEnable()){
                return@runCatching null
            }

            //  不做缓存：一开始/中途 由开关关闭
            if (!cacheEnabled || !isCacheEnabled()) {
                return@runCatching null
            }

            // 获取当前缓存 代号
            val generation = expiryPolicy.getLatest() ?: return@runCatching null
            val mainFrame = request.isForMainFrame

            // 如果是主页请求 或者不是 GET 请求 或者不是网页协议 不做缓存
            val isGetCacheable = isCacheableGet(request.method, request.uri.scheme, mainFrame)
            // 预检命中
            val isPreflightCacheable = isPreflightCacheable(
                    request.method,
                    request.uri.scheme,
                    mainFrame,
                    findHeaderIgnoreCase(request.requestHeaders, "Access-Control-Request-Method"),
                    h5CacheServerDataSwitchHelper.isPreFlightOptionsEnable()
            )
            // Example: a subresource GET over https passes. An OPTIONS from the main frame, or one
            // whose Access-Control-Request-Method is POST, fails both checks and goes to the
            // network.
            if (!isGetCacheable && !isPreflightCacheable) return@runCatching null

            val requestUrl = request.uri.toString()
            // 生成缓存名称 带上 uid 与 zbid
            val cacheName = buildCacheName(requestUrl)?:return@runCatching null
            // The storage provider is only called after all the cheap checks have passed.
            val storage = storageProvider()

            //  读取当前缓存 代号 缓存
            val cached = runWithFallback(isPreflightCacheable || (isGetCacheable && h5CacheServerDataSwitchHelper.isGetEnable()),h5CacheServerDataSwitchHelper.isGetEnable() && isGetCacheable,{
                // runWithFallback receives the read, the refresh and an error handler. Its first
                // flag is true for a cacheable preflight or a cacheable GET with GET caching on,
                // and its second only for the latter, so it is false for preflights.
                tryReadCachedResponse(storage, cacheName, generation, isPreflightCacheable, request)
            },{
                refreshInBackground(request, requestUrl, cacheName, storage, isCacheEnabled, generation)
            },{
                logWarning("接口缓存读取或入队失败", it)
            })
            // The generation may have been invalidated while reading. The opened stream is then
            // closed so it does not leak, and the request falls back to the network.
            if (!expiryPolicy.isValid(generation)) {
                cached?.readData()?.runCatching { close() }
                return@runCatching null
            }
            //  分辨 返回
            if (!isPreflightCacheable){
                // Preflight hits are already logged in tryReadCachedResponse, so only GET outcomes
                // are logged here.
                logInfo("[ServerData${if (cached == null) "未命中" else "命中"}] cache=$cacheName")
            }
            cached
        }.onFailure {
            logWarning("接口缓存拦截失败", it)
        }.getOrNull()
    }

    /**
     * Looks up the entry for this name and request Origin; a missing entry yields null.
     */
    private fun tryReadCachedResponse(
        storage: CacheStorage,
        cacheName:String,
        generation: Long,
        isPreflightCacheable:Boolean,
        request:H5ResourceRequest
    ): CachedHttpResponse? {
        return storage.read(cachePath(cacheName, request.requestHeaders))?.let { entry ->
            var response: CachedHttpResponse? = null
            try {
                if (!expiryPolicy.isValid(generation)) {
                    entry.stream.close()
                    return@let null
                }
                // For a preflight only the entry's existence matters: the stored body is closed
                // unread and a synthetic 204 is returned instead.
                if (isPreflightCacheable) {
                    entry.stream.close()
                    logInfo("[ServerData预检命中] cache=$cacheName")
                    response = preflightResponse(request.requestHeaders)
                } else {
                    response = cachedResponse(entry.stream, entry.length, request.requestHeaders)
                }
            } catch (e: CancellationException) {
                runCatching { entry.stream.close() }
                throw e
            } catch (e: Exception) {
                runCatching { entry.stream.close() }
                logWarning("缓存响应构造失败", e)
            }
            response
        }

    }

    /**
     * 异步更新缓存
     */
    private fun refreshInBackground(
        request: H5ResourceRequest,
        requestUrl: String,
        cacheName: String,
        storage: CacheStorage,
        isCacheEnabled: () -> Boolean,
        generation: Long
    ) {
        // Rechecked here because the switches can change between the read and the enqueue.
        if (!cacheEnabled || !isCacheEnabled() || !expiryPolicy.isValid(generation)) return

        // 因为缓存当前写的名字可能随着 zbid uuid 变化 变化 再次异步的时候要判断 刚才记录的和拦截接口的名字是否一致，不一致 放弃
        val key = "$generation:$cacheName"
        // If a refresh for the same generation and name is still pending, this returns without
        // queuing another.
        val token = inFlightKeys.tryAcquire(key) ?: return

        try {
            // Headers are copied before launching because the job runs after intercept has
            // returned.
            val requestHeaders = request.requestHeaders.toMap()
            // Two snapshots are taken: storage's own generation, which the job and commit require
            // to stay unchanged, and the enable-toggle counter.
            val capturedGeneration = storage.generation()
            val requestGeneration = generationCounter.get()

            cacheScope.launch {
                try {
                    // Built as a lambda so the same checks are re-run at each stage of the
                    // download and the commit.
                    val stillValid = {
                        isStillValid(
                                isCacheEnabled,
                                generation,
                                requestGeneration,
                                requestUrl,
                                cacheName
                        )
                    }
                    if (stillValid() && capturedGeneration == storage.generation()) {
                        downloadToCache(
                                requestUrl,
                                requestHeaders,
                                cacheName,
                                storage,
                                capturedGeneration,
                                isStillValid = stillValid,
                                // 内部可重试一次
                                canRetry = true
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logWarning("异步接口缓存失败", e)
                } finally {
                    inFlightKeys.release(key, token)
                }
            }.invokeOnCompletion {
                // The key is released both here and in finally, because a job cancelled before it
                // starts never runs its finally block.
                inFlightKeys.release(key, token)
            }
        } catch (e: CancellationException) {
            // If launch itself throws, no job exists, so the key is freed here.
            inFlightKeys.release(key, token)
            throw e
        } catch (e: Exception) {
            inFlightKeys.release(key, token)
            logWarning("接口缓存无法入队", e)
        }
    }

    /**
     * The last check rebuilds the name from the current zbId and uid. If the user or room changed,
     * the old name no longer matches and the job is skipped.
     */
    private fun isStillValid(
        isCacheEnabled: () -> Boolean,
        generation: Long,
        requestGeneration: Long,
        requestUrl: String,
        cacheName: String
    ): Boolean = cacheEnabled &&
        isCacheEnabled() &&
        expiryPolicy.isValid(generation) &&
        generationCounter.get() == requestGeneration &&
        buildCacheName(requestUrl) == cacheName

    private fun buildCacheName(requestUrl: String): String? =
        buildCacheFileName(buildCacheUrl(requestUrl, LiveRoomsSwitchUtils.zbId, UserSession.currentUid()))

    /**
     * Any exception from hashKey yields null, which makes intercept skip caching.
     */
    fun buildCacheFileName(url: String): String? = runCatching { hashKey(url) + ".data" }.getOrNull()

    fun buildCacheUrl(requestUrl: String, zbId: String?, uid: String?): String{
        val hashIndex = requestUrl.indexOf('#')
        val urlWithoutFragment = if (hashIndex >= 0) requestUrl.substring(0, hashIndex) else requestUrl
        val fragment = if (hashIndex >= 0) requestUrl.substring(hashIndex) else ""
        val suffix = buildString {
            append("cacheZBID=").append(urlEncode(zbId))
            append("&cacheUID=").append(urlEncode(uid))
        }
        val separator = when {
            urlWithoutFragment.endsWith('?') || urlWithoutFragment.endsWith('&') -> ""
            urlWithoutFragment.contains('?') -> "&"
            else -> "?"
        }
        return "$urlWithoutFragment$separator$suffix$fragment"
    }

    fun isCacheableGet(
        method: String,
        scheme: String?,
        isMainFrame: Boolean
    ): Boolean {
        // Main-frame loads are excluded, so only requests made by the page itself can be served
        // from cache.
        return !isMainFrame &&
            method.equals("GET", ignoreCase = true) &&
            isWebScheme(scheme)
    }

    /**
     * 哪些预检需要执行：开启预检缓存 && 网页协议 && 方法为OPTIONS && 目标方法为 GET
     */
    fun isPreflightCacheable(
        method: String,
        scheme: String?,
        isMainFrame: Boolean,
        requestMethod: String?,
        preflightEnabled: Boolean
    ): Boolean = preflightEnabled &&
            !isMainFrame &&
            isWebScheme(scheme) &&
        method.equals("OPTIONS", ignoreCase = true) &&
        requestMethod.equals("GET", ignoreCase = true)

    /**
     * 合成预检响应 标记 X-H5-Cache: PREFLIGHT
     */
    private fun preflightResponse(headers: Map<String, String>): CachedHttpResponse =
        CachedHttpResponse(
            "text/plain",
            "UTF-8",
            204,
            "No Content",
            corsHeaders(headers).apply {
                // Only GET and OPTIONS are allowed, requested headers are echoed back when
                // present, and Max-Age lets the browser reuse this answer for 600 seconds.
                put("Content-Length", "0")
                put("Access-Control-Allow-Methods", "GET, OPTIONS")
                put("Access-Control-Max-Age", "600")
                put("X-H5-Cache", "PREFLIGHT")
                // This Vary replaces the Origin-only Vary set by corsHeaders.
                put("Vary", "Origin, Access-Control-Request-Method, Access-Control-Request-Headers")
                findHeaderIgnoreCase(headers, "Access-Control-Request-Headers")?.let {
                    put("Access-Control-Allow-Headers", it)
                }
            },
            ByteArrayInputStream(ByteArray(0))
        )

    /**
     * 组外部需要返回的数据 标记 X-H5-Cache: HIT
     */
    private fun cachedResponse(
            data: InputStream,
            length: Long,
            headers: Map<String, String>
    ): CachedHttpResponse = CachedHttpResponse(
        "application/json",
        "UTF-8",
        200,
        "OK",
        corsHeaders(headers).apply {
            put("Content-Type", "application/json; charset=UTF-8")
            // The length comes from the cache entry, so it has to match the bytes the stream
            // yields.
            put("Content-Length", length.toString())
            put("X-H5-Cache", "HIT")
            put("Access-Control-Expose-Headers", "X-H5-Cache")
        },
        data
    )

    /**
     * 后台拉取最新数据，校验成功后写入缓存
     */
    private fun downloadToCache(
            url: String,
            headers: Map<String, String>,
            cacheName: String,
            storage: CacheStorage,
            generation: Long,
            isStillValid: () -> Boolean,
            canRetry: Boolean = true
    ) {
        // The temp file and connection are held outside try so that finally can release them on
        // every path, including the early returns.
        var tempFile: File? = null
        var connection: HttpURLConnection? = null
        var failure: Throwable? = null
        try {
            val file = storage.createTempFile(cacheName).getOrThrow()
            tempFile = file
            // A non-HTTP connection ends the refresh quietly.
            val conn = URL(url).openConnection() as? HttpURLConnection ?: return
            connection = conn
            conn.requestMethod = "GET"
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.instanceFollowRedirects = true
            conn.useCaches = false
            // Original request headers are replayed, dropping blank values and the ones the
            // connection manages itself. A failure to set a single header is ignored.
            for ((key, value) in headers) {
                if (value.isBlank() ||
                    key.equals("Accept-Encoding", ignoreCase = true) ||
                    key.equals("Host", ignoreCase = true) ||
                    key.equals("Connection", ignoreCase = true) ||
                    key.equals("Content-Length", ignoreCase = true)
                ) continue
                runCatching { conn.setRequestProperty(key, value) }
            }
            // Identity is requested so the body is stored uncompressed. If the server compresses
            // anyway, gzip is unwrapped below and any other encoding aborts the refresh.
            conn.setRequestProperty("Accept-Encoding", "identity")
            conn.setRequestProperty("X-H5-Cache-Refresh", "1")
            // Cookies from the WebView cookie store are added only when the request carried none.
            if (findHeaderIgnoreCase(headers, "Cookie") == null) {
                CookieManager.getInstance().getCookie(url)?.takeIf { it.isNotBlank() }?.let {
                    conn.setRequestProperty("Cookie", it)
                }
            }
            // This is the last validity check before the network call; reading responseCode is
            // what opens the connection.
            if (!isStillValid() || storage.generation() != generation) return

            val responseCode = conn.responseCode
            // Redirects are followed, so this is the code of the final response.
            if (responseCode !in 200..299) return
            // 跨域请求只有服务端允许该来源时才写入缓存
            if (!isOriginAllowed(conn, headers)) return

            conn.inputStream.use { input ->
                val body = when (conn.contentEncoding?.lowercase(Locale.US)) {
                    null, "", "identity" -> input
                    "gzip", "x-gzip" -> GZIPInputStream(input)
                    else -> return
                }
                body.use { source ->
                    FileOutputStream(file).use { output ->
                        val buffered = BufferedOutputStream(output, 8192)
                        source.copyTo(buffered)
                        buffered.flush()
                        // fd.sync forces the bytes to disk before the file is read back for
                        // validation and then committed.
                        output.fd.sync()
                    }
                }
            }

            // 只有业务成功的响应才写入缓存
            val success = file.bufferedReader().use { isSuccessPayload(it) }
            // The body is read back from the file for the check. Validity is tested again because
            // the download may have taken a long time.
            if (!success || !isStillValid()) return

            val path = cachePath(cacheName, headers)
            // commit gets the snapshot generation and the validity lambda. A failure result is
            // kept for the retry logic below.
            val result = storage.commit(file, path, generation, isStillValid)
            failure = result.exceptionOrNull()
            if (result.getOrDefault(false)) {
                logInfo("[ServerData写入] cache=$cacheName bytes=${storage.locate(path).length()}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            failure = e
        } finally {
            runCatching { connection?.disconnect() }
            // The temp file is deleted whatever the outcome.
            runCatching { tempFile?.delete() }
        }

        // Reached only when a commit result or an exception recorded a failure. The early returns
        // inside try leave the method before this point.
        val error = failure ?: return
        // 磁盘空间不足时清理后重试一次
        if (canRetry && isNoSpaceError(error) && isStillValid() && storage.generation() == generation) {
            // An out-of-space failure gets one retry after reclaimSpace reports success. The retry
            // passes canRetry false, so it cannot loop. Other failures are logged and the old
            // entry stays.
            if (reclaimSpace(storage, "接口缓存磁盘空间不足") { isStillValid() && storage.generation() == generation }) {
                downloadToCache(url, headers, cacheName, storage, storage.generation(), isStillValid, false)
            }
            return
        }
        logWarning("接口缓存刷新失败，保留旧数据", error)
    }

    /**
     * Accepts a JSON object whose isok is boolean true, or whose code is the string 0 or any
     * number equal to zero. Example: code 0.0 passes because compareTo ignores scale, while code
     * "00" fails. A top-level array or unparsable text gives false.
     */
    private fun isSuccessPayload(reader: Reader): Boolean = runCatching {
        val payload = JsonParser.parseReader(reader)
        if (!payload.isJsonObject) return@runCatching false

        val json = payload.asJsonObject
        val isOk = json.get("isok")?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        val code = json.get("code")?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        return@runCatching (isOk != null && isOk.isBoolean && isOk.asBoolean) ||
                (code != null && when {
                    code.isString -> code.asString == "0"
                    code.isNumber -> code.asBigDecimal.compareTo(BigDecimal.ZERO) == 0
                    else -> false
                })
    }.getOrDefault(false)

    fun isSuccessResponse(body: String): Boolean = StringReader(body).use { isSuccessPayload(it) }

    /**
     * The clear runs through the expiry policy, and its Deferred completes with the storage's
     * clear result.
     */
    fun clearCache(storageProvider: () -> CacheStorage): Deferred<Boolean> = expiryPolicy.schedule {
        val success = storageProvider().clear()
        logInfo("[ServerData清理] success=$success")
        success
    }

    private fun findHeaderIgnoreCase(headers: Map<String, String>, name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

    private fun requestOrigin(headers: Map<String, String>): String? =
        findHeaderIgnoreCase(headers, "Origin")?.takeIf { it.isNotBlank() }

    /**
     * Requests with an Origin get a separate entry per origin hash, so a body saved for one origin
     * is never served to another. A blank Origin counts as none.
     */
    private fun cachePath(cacheName: String, headers: Map<String, String>): String {
        val origin = requestOrigin(headers) ?: return "data/$cacheName"
        return "data/${hashKey(origin)}-$cacheName"
    }

    /**
     * Requests without an Origin header are always stored. Requests with one are stored only when
     * the server echoed that exact origin.
     */
    private fun isOriginAllowed(conn: HttpURLConnection, headers: Map<String, String>): Boolean {
        val origin = requestOrigin(headers) ?: return true
        return conn.getHeaderField("Access-Control-Allow-Origin") == origin
    }

    /**
     * With an Origin, the origin is echoed and credentials are allowed, since a wildcard cannot be
     * combined with credentials. Without one, * is used.
     */
    private fun corsHeaders(headers: Map<String, String>): MutableMap<String, String> {
        val origin = findHeaderIgnoreCase(headers, "Origin")?.takeIf { it.isNotBlank() }
        return linkedMapOf(
                "Access-Control-Allow-Origin" to (origin ?: "*"),
                "Cache-Control" to "no-store"
        ).apply {
            if (origin != null) {
                put("Access-Control-Allow-Credentials", "true")
                put("Vary", "Origin")
            }
        }
    }

    /**
     * Null becomes an empty value. URLEncoder turns spaces into +, and these are rewritten as %20,
     * while a literal + is already encoded as %2B.
     */
    private fun urlEncode(value: String?): String =
        URLEncoder.encode(value.orEmpty(), "UTF-8").replace("+", "%20")

    private fun logInfo(message: String) {
    }

    private fun logWarning(message: String, throwable: Throwable) {
    }
}
