/*
 * Logs DNS recoveries and SSL fallbacks at info level under one tag; onDnsResolved keeps the empty
 * default, so ordinary resolutions are not logged.
 */
package com.vellevik.lib_base.network

import android.util.Log

/** The app's reporter: DNS and certificate recoveries go to the log. */
internal object NetworkRecoveryTelemetry : NetworkRecoveryReporter {
    private const val TAG = "NetworkRecovery"

    override fun onDnsRecovery(event: DnsRecoveryEvent) {
        Log.i(TAG, "dns ${event.hostname} -> ${event.sourceName} success=${event.success} failures=${event.failures.map { it.sourceName }}")
    }

    override fun onSslFallback(event: SslFallbackEvent) {
        // Only the exception class names are logged, not their messages.
        Log.i(TAG, "ssl fallback ${event.method} ${event.hostname}${event.path} error=${event.originalError.javaClass.simpleName} fallbackError=${event.fallbackError?.javaClass?.simpleName}")
    }
}
