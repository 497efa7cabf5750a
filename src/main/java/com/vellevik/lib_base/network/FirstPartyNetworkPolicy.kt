/*
 * Builds the Dns for first-party traffic and decides which hosts count as first-party. createDns
 * wraps two DNS-over-HTTPS resolvers in a FirstPartyDns that falls back to the supplied system DNS
 * and reports to NetworkRecoveryTelemetry. isFirstPartyHost serves as that Dns's routing predicate
 * and as the default predicate of FirstPartySslFallbackInterceptor.
 */
package com.vellevik.lib_base.network

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * First-party network policy.
 *
 * On production builds, first-party hosts are resolved through DoH resolvers first,
 * falling back to the system DNS.
 */
object FirstPartyNetworkPolicy {
    private val firstPartySuffixes = setOf(
        "api-host.example",
        "main-host.example"
    )

    fun createDns(systemDns: Dns = Dns.SYSTEM): Dns {
        // The literal ends with Prod, so this early return is not taken and the DoH chain is
        // built.
        if (!"exampleClientProd".endsWith("Prod")) {
            return systemDns
        }
        // The shared bootstrap client resolves the DoH endpoints with system DNS, not with the Dns
        // returned here, so DoH queries do not route back through FirstPartyDns. Each query is
        // capped at 8 s overall, and connect, read and write each get 5 s.
        val bootstrapClient = OkHttpClient.Builder()
            .dns(systemDns)
            .callTimeout(DOH_CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(DOH_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DOH_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(DOH_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        // Both resolvers send queries by POST and also request IPv6 addresses. This one has fixed
        // bootstrap addresses, so its endpoint host is resolved from them instead of system DNS.
        val aliDoh = DnsOverHttps.Builder()
            .client(bootstrapClient)
            .url(HostRedirect.rewrite("https://dns.alidns.com/dns-query".toHttpUrl()))
            .bootstrapDnsHosts(
                ipv4Address(223, 5, 5, 5),
                ipv4Address(223, 6, 6, 6)
            )
            .includeIPv6(true)
            .post(true)
            .build()
        // There are no bootstrap hosts here, so this endpoint's host is resolved through the
        // bootstrap client's system DNS.
        val tencentDoh = DnsOverHttps.Builder()
            .client(bootstrapClient)
            .url(HostRedirect.rewrite("https://doh.pub/dns-query".toHttpUrl()))
            .includeIPv6(true)
            .post(true)
            .build()
        // List order sets the lookup order, and the names pair with the resolvers by index.
        return FirstPartyDns(
            dohResolvers = listOf(aliDoh, tencentDoh),
            systemDns = systemDns,
            dohResolverNames = listOf("ali_doh", "tencent_doh"),
            reporter = NetworkRecoveryTelemetry,
            isFirstPartyHost = ::isFirstPartyHost
        )
    }

    fun isFirstPartyHost(hostname: String): Boolean {
        // Trailing dots are stripped and case is folded, so API-HOST.example. matches. Only an
        // exact match or a dot-preceded subdomain counts: x.api-host.example matches, but
        // fooapi-host.example does not.
        val host = hostname.trimEnd('.').lowercase()
        return firstPartySuffixes.any { suffix ->
            host == suffix || host.endsWith(".$suffix")
        }
    }

    private fun ipv4Address(a: Int, b: Int, c: Int, d: Int): InetAddress {
        // Each Int is narrowed with toByte, so values above 127 become negative bytes.
        // getByAddress reads these as unsigned octets and does no lookup for a 4-byte array.
        return HostRedirect.address(InetAddress.getByAddress(
            byteArrayOf(
                a.toByte(),
                b.toByte(),
                c.toByte(),
                d.toByte()
            )
        ))
    }

    private const val DOH_CALL_TIMEOUT_SECONDS = 8L
    private const val DOH_CONNECT_TIMEOUT_SECONDS = 5L
}
