/*
 * Builds a GET or POST request on a room domain and runs it synchronously, so it blocks the
 * calling thread. The call uses a copy of the shared OkHttp client with the caller's call timeout,
 * and a successful body is parsed with Gson into the requested type.
 */
package com.norvovia.utils

import app.share.JsonUtils
import com.vellevik.lib_base.network.NetWorkHttpManager
import okhttp3.FormBody
import okhttp3.Request
import java.util.concurrent.TimeUnit

/** Plain JSON calls on a room's own domain; any failure (network, HTTP status, JSON) gives null. */
object DomainApiClient {
    fun <T> get(context: CostContext, domain: String, path: String, type: Class<T>): T? =
        execute(context, Request.Builder().url(domain.trimEnd('/') + path).get().build(), type)

    /**
     * Posts an empty form body, so the path alone carries the request.
     */
    fun <T> post(context: CostContext, domain: String, path: String, type: Class<T>): T? =
        execute(context, Request.Builder().url(domain.trimEnd('/') + path).post(FormBody.Builder().build()).build(), type)

    private fun <T> execute(context: CostContext, request: Request, type: Class<T>): T? = try {
        // newBuilder keeps the shared client's pool and interceptors and changes only this call's
        // timeout.
        NetWorkHttpManager.client.newBuilder()
            .callTimeout(context.timeoutMs, TimeUnit.MILLISECONDS)
            .build()
            .newCall(request)
            .execute()
            .use { response ->
                if (response.isSuccessful) JsonUtils.gson.fromJson(response.body?.string(), type) else null
            }
    } catch (e: Exception) {
        null
    }
}
