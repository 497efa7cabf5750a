/*
 * Builds the shared OkHttp client and a Retrofit instance on top of it; create returns a service
 * bound to BASE_URL. The main client and the fallback client both start from builder, so they
 * share the timeouts, the host rewriting and the Authorization header.
 */
package com.vellevik.lib_base.network

import app.share.JsonUtils
import app.share.UserSession
import okhttp3.Dns
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's one OkHttp client (first-party names through DoH, a certificate failure on a
 * first-party host retried through a client on the system DNS) and the Retrofit services on it.
 */
object NetWorkHttpManager {
    const val BASE_URL = "https://api-host.example/"

    private fun builder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(HostRedirect.interceptor)
        .addInterceptor { chain ->
            val authorization = UserSession.getUserToken()
            val request = chain.request()
            // The stored token is added only when the request carries no Authorization header of
            // its own, so the caller's header wins; with no token the request goes out unchanged.
            chain.proceed(
                if (authorization.isNullOrEmpty() || request.header("Authorization") != null) request
                else request.newBuilder().header("Authorization", authorization).build()
            )
        }

    /**
     * Resolves names through the system DNS; it is created when the main client is first built,
     * because that client passes it to the SSL fallback interceptor.
     */
    private val fallbackClient: OkHttpClient by lazy { builder().dns(Dns.SYSTEM).build() }

    val client: OkHttpClient by lazy {
        builder()
            .dns(FirstPartyNetworkPolicy.createDns())
            .addInterceptor(FirstPartySslFallbackInterceptor(fallbackClient, reporter = NetworkRecoveryTelemetry))
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(JsonUtils.gson))
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
