/*
 * Declares the reporting callbacks for DNS resolutions, DNS recoveries and SSL fallbacks, each
 * defaulting to doing nothing, along with the event records they carry.
 */
package com.vellevik.lib_base.network

import okhttp3.Response
import java.net.InetAddress

/** Where FirstPartyDns and FirstPartySslFallbackInterceptor report how a name or a call was recovered. */
internal interface NetworkRecoveryReporter {
    fun onDnsResolved(hostname: String, sourceName: String, addresses: List<InetAddress>) = Unit
    fun onDnsRecovery(event: DnsRecoveryEvent) = Unit
    fun onSslFallback(event: SslFallbackEvent) = Unit
}

internal object NoOpNetworkRecoveryReporter : NetworkRecoveryReporter

internal data class DnsFailure(
    val sourceName: String,
    val exception: Exception
)

/**
 * success tells whether the host was resolved, failures lists each source that failed together
 * with its exception, and durationMs is the time the recovery took.
 */
internal data class DnsRecoveryEvent(
    val hostname: String,
    val failures: List<DnsFailure>,
    val sourceName: String,
    val addresses: List<InetAddress>,
    val success: Boolean,
    val durationMs: Long
)

internal data class SslFallbackEvent(
    val hostname: String,
    val method: String,
    val path: String,
    val originalError: Exception,
    val fallbackError: Exception?,
    val response: Response?,
    val durationMs: Long
)
