package com.vellevik.lib_base.network

import com.norvovia.network.TestBackend
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

/** first-party names through DoH (the stand-in), system DNS as fallback, certificate fallback. */
@RunWith(RobolectricTestRunner::class)
class FirstPartyDnsTest {
    private val loopback2 = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 2))
    private val fakeSystem = object : Dns {
        override fun lookup(hostname: String) = listOf(loopback2)
    }

    @Before
    fun setUp() {
        // Accessing TestBackend.stub creates the backend before any test sends it a request.
        TestBackend.stub
    }

    @Test
    fun firstPartyNameResolvesThroughDoh() {
        // Counted before and after, since earlier tests may already have sent DNS queries.
        val before = TestBackend.stub.requests.count { it.contains("/dns-query") }
        val addresses = FirstPartyNetworkPolicy.createDns(fakeSystem).lookup("shop-a.main-host.example")
        assertEquals(listOf("127.0.0.1"), addresses.map { it.hostAddress })
        assertTrue(TestBackend.stub.requests.count { it.contains("/dns-query") } > before)
    }

    @Test
    fun otherNamesGoToSystemDns() {
        assertEquals(listOf(loopback2), FirstPartyNetworkPolicy.createDns(fakeSystem).lookup("example.org"))
    }

    @Test
    fun failingDohFallsBackToSystemDns() {
        val failing = object : Dns {
            override fun lookup(hostname: String): List<InetAddress> = throw UnknownHostException(hostname)
        }
        // Both DoH resolvers throw, so the answer can only come from the system resolver.
        val dns = FirstPartyDns(listOf(failing, failing), fakeSystem, FirstPartyNetworkPolicy::isFirstPartyHost)
        assertEquals(listOf(loopback2), dns.lookup("api-host.example"))
    }

    @Test
    fun certificateFailureRetriedOnlyForFirstPartyHosts() {
        val fallback = OkHttpClient.Builder().addInterceptor(HostRedirect.interceptor)
            .dns(FirstPartyNetworkPolicy.createDns()).build()
        // The last interceptor always throws, standing for a rejected certificate; a response can
        // only come from the fallback client.
        val client = OkHttpClient.Builder()
            .addInterceptor(HostRedirect.interceptor)
            .addInterceptor(FirstPartySslFallbackInterceptor(fallback))
            .addInterceptor { throw SSLHandshakeException("certificate rejected") }
            .build()
        client.newCall(Request.Builder().url("https://shop-a.main-host.example/wx_api.php?mmid=1&fun=getlhappnavigation").build())
            .execute().use { assertEquals(200, it.code) }
        try {
            // A bare loopback IP is not a first-party host, so the handshake error reaches the
            // caller.
            client.newCall(Request.Builder().url("http://127.0.0.1:${TestBackend.stub.port}/api/getJdtAreas").build()).execute()
            fail("a certificate failure on another host must not be retried")
        } catch (expected: SSLHandshakeException) {
        }
    }
}
