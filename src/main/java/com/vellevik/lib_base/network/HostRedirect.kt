package com.vellevik.lib_base.network

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import java.net.InetAddress

/**
 * The one setting that points the hosts the code names at a stand-in backend: the system property
 * `norvovia.backend` (for example `http://127.0.0.1:8080`), read once. Unset, every literal stays
 * as written. Set, those hosts are called over plain HTTP on the backend's port: first-party names
 * keep their name (FirstPartyDns resolves them), the others go to the backend's address.
 */
object HostRedirect {
    const val PROPERTY = "norvovia.backend"

    private val backend: HttpUrl? = System.getProperty(PROPERTY)?.toHttpUrlOrNull()

    private val namedHosts = setOf("live-api.example", "wx.liveroom.example", "dns.alidns.com", "doh.pub")

    fun rewrite(url: HttpUrl): HttpUrl {
        val target = backend ?: return url
        val firstParty = FirstPartyNetworkPolicy.isFirstPartyHost(url.host)
        if (!firstParty && url.host !in namedHosts) return url
        return url.newBuilder()
            .scheme(target.scheme)
            .host(if (firstParty) url.host else target.host)
            .port(target.port)
            .build()
    }

    fun address(default: InetAddress): InetAddress =
        backend?.let { InetAddress.getByName(it.host) } ?: default

    val interceptor = Interceptor { chain ->
        val request = chain.request()
        chain.proceed(request.newBuilder().url(rewrite(request.url)).build())
    }
}
