/*
 * Retries a request through a separate OkHttpClient when the normal chain fails with a handshake
 * or peer-verification SSL error on a first-party host. Other SSL errors, other hosts and non-SSL
 * exceptions pass through untouched. Every retry, whether it succeeds or fails, is reported as an
 * SslFallbackEvent carrying the original error, any fallback error, any response and the elapsed
 * time.
 */
package com.vellevik.lib_base.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * fallbackClient receives the request exactly as it reached this interceptor.
 */
internal class FirstPartySslFallbackInterceptor(
    private val fallbackClient: OkHttpClient,
    private val isFirstPartyHost: (String) -> Boolean = FirstPartyNetworkPolicy::isFirstPartyHost,
    private val reporter: NetworkRecoveryReporter = NoOpNetworkRecoveryReporter
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only certificate failures on first-party hosts are retried through the fallback client.
        val originalError: SSLException = try {
            // On success this return exits intercept directly, so the try expression yields a
            // value only through the catch path.
            return chain.proceed(request)
        } catch (error: SSLException) {
            // Other SSLException subtypes are rethrown as is.
            val canFallback = error is SSLHandshakeException || error is SSLPeerUnverifiedException
            if (!canFallback || !isFirstPartyHost(request.url.host)) {
                throw error
            }
            error
        }

        // Timing starts after the original attempt, so durationMs measures only the fallback call.
        val startNs = System.nanoTime()
        return try {
            // The fallback response is returned whatever its HTTP status. The event receives the
            // response object before the caller reads its body.
            fallbackClient.newCall(request).execute().also { response ->
                reportSafely {
                    reporter.onSslFallback(
                        SslFallbackEvent(
                            hostname = request.url.host,
                            method = request.method,
                            path = request.url.encodedPath,
                            originalError = originalError,
                            fallbackError = null,
                            response = response,
                            durationMs = elapsedMs(startNs)
                        )
                    )
                }
            }
        } catch (error: Exception) {
            // The fallback's exception is reported and then rethrown, so the caller sees the
            // fallback error. The original SSL error appears only in the event.
            reportSafely {
                reporter.onSslFallback(
                    SslFallbackEvent(
                        hostname = request.url.host,
                        method = request.method,
                        path = request.url.encodedPath,
                        originalError = originalError,
                        fallbackError = error,
                        response = null,
                        durationMs = elapsedMs(startNs)
                    )
                )
            }
            throw error
        }
    }

    private fun elapsedMs(startNs: Long): Long {
        // Truncating division: 1_999_999 ns gives 1 ms.
        return (System.nanoTime() - startNs) / 1_000_000
    }

    private inline fun reportSafely(block: () -> Unit) {
        // Any Throwable from the reporter is discarded, so telemetry cannot alter the response or
        // the error.
        runCatching(block)
    }

}
