/*
 * Resolves hostnames for OkHttp. Hosts the predicate rejects go straight to system DNS. Matching
 * hosts try each DoH resolver in list order and then system DNS, and the first non-empty answer
 * wins. Each failed source is recorded as a DnsFailure in the order it was tried. Any success that
 * follows a failure, a system-DNS success and a total failure are each sent to the reporter as a
 * DnsRecoveryEvent with the elapsed milliseconds.
 */
package com.vellevik.lib_base.network

import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * dohResolverNames pairs with dohResolvers by index. The default names them doh_1, doh_2 and so on
 * by position.
 */
internal class FirstPartyDns(
    private val dohResolvers: List<Dns>,
    private val systemDns: Dns,
    private val isFirstPartyHost: (String) -> Boolean,
    private val dohResolverNames: List<String> = dohResolvers.indices.map { "doh_${it + 1}" },
    private val reporter: NetworkRecoveryReporter = NoOpNetworkRecoveryReporter
) : Dns {
    init {
        // lookup reads names by resolver index, so a shorter list would throw
        // IndexOutOfBoundsException partway through a lookup. Checking here fails at construction
        // instead.
        require(dohResolvers.size == dohResolverNames.size) {
            "Every DoH resolver must have a matching source name"
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Non-matching hosts skip all reporting, and any exception from system DNS propagates
        // unchanged.
        if (!isFirstPartyHost(hostname)) return systemDns.lookup(hostname)
        // The start time covers the whole chain, so durationMs includes the time spent on sources
        // that failed.
        val startNs = System.nanoTime()
        val dohFailures = mutableListOf<DnsFailure>()

        dohResolvers.forEachIndexed { index, resolver ->
            val sourceName = dohResolverNames[index]
            try {
                val addresses = resolver.lookup(hostname)
                // An empty list is treated as a failure rather than a result, so the loop moves on
                // to the next resolver.
                if (addresses.isNotEmpty()) {
                    reportSafely { reporter.onDnsResolved(hostname, sourceName, addresses) }
                    // A recovery event is sent only when an earlier DoH resolver failed. A success
                    // on the first resolver reports only onDnsResolved.
                    if (dohFailures.isNotEmpty()) {
                        reportSafely {
                            reporter.onDnsRecovery(
                                DnsRecoveryEvent(
                                    hostname = hostname,
                                    failures = dohFailures.toList(),
                                    sourceName = sourceName,
                                    addresses = addresses,
                                    success = true,
                                    durationMs = elapsedMs(startNs)
                                )
                            )
                        }
                    }
                    return addresses
                }
                dohFailures += DnsFailure(
                    sourceName = sourceName,
                    exception = UnknownHostException("$hostname returned no addresses")
                )
            } catch (error: Exception) {
                // Any exception, including UnknownHostException, is recorded and the next source
                // is tried.
                dohFailures += DnsFailure(sourceName = sourceName, exception = error)
            }
        }

        try {
            val addresses = systemDns.lookup(hostname)
            if (addresses.isNotEmpty()) {
                reportSafely { reporter.onDnsResolved(hostname, "system_dns", addresses) }
                // Reaching system DNS means every DoH resolver failed, so a success here is always
                // reported as a recovery. The failures list is empty if no DoH resolvers were
                // configured.
                reportSafely {
                    reporter.onDnsRecovery(
                        DnsRecoveryEvent(
                            hostname = hostname,
                            failures = dohFailures.toList(),
                            sourceName = "system_dns",
                            addresses = addresses,
                            success = true,
                            durationMs = elapsedMs(startNs)
                        )
                    )
                }
                return addresses
            }
            dohFailures += DnsFailure(
                sourceName = "system_dns",
                exception = UnknownHostException("$hostname returned no system DNS addresses")
            )
        } catch (error: Exception) {
            dohFailures += DnsFailure(sourceName = "system_dns", exception = error)
        }

        reportSafely {
            reporter.onDnsRecovery(
                DnsRecoveryEvent(
                    hostname = hostname,
                    failures = dohFailures.toList(),
                    sourceName = "none",
                    addresses = emptyList(),
                    success = false,
                    durationMs = elapsedMs(startNs)
                )
            )
        }

        val failure = UnknownHostException(
            "All DNS resolvers failed for $hostname"
        )
        // Each source's exception is attached as suppressed in the order tried. For example, two
        // DoH resolvers plus system DNS give three suppressed exceptions.
        dohFailures.forEach { failure.addSuppressed(it.exception) }
        throw failure
    }

    private fun elapsedMs(startNs: Long): Long {
        // Integer division truncates, so 2_999_999 ns becomes 2 ms.
        return (System.nanoTime() - startNs) / 1_000_000
    }

    private inline fun reportSafely(block: () -> Unit) {
        // runCatching discards any Throwable from the reporter, so telemetry cannot change the
        // lookup outcome.
        runCatching(block)
    }

}
