/*
 * Tests of H5CacheManager.interceptRequest for the WebView's API requests. A first GET for a
 * listed API path returns null, leaving the load to the WebView, while the response is fetched in
 * the background. Later calls answer from the cache with an X-H5-Cache HIT header. An OPTIONS
 * preflight without an Origin header gets a 204 answer, while one naming an origin gets null here.
 * A disabled manager, a component without cache acceleration and an unlisted path each return null
 * and cause no fetch.
 */
package com.norvovia.web

import android.net.Uri
import app.webcache.CachedHttpResponse
import app.webcache.H5CacheManager
import app.webcache.H5ResourceRequest
import app.webcache.WebComponent
import appcontext.AppContextHolder
import com.norvovia.network.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** the H5 server-data cache in front of the WebView's API requests. */
@RunWith(RobolectricTestRunner::class)
class H5CacheTest {
    /**
     * This is the API path the tests expect the cache to serve.
     */
    private val api = "/generic/v1/wx/indexTemplate/get_use_indextemplate_data"

    @Before
    fun setUp() {
        TestBackend.stub
        // enabled is global, so it is switched on before clearing in case a previous test left it
        // off.
        H5CacheManager.enabled = true
        H5CacheManager.clearCache(AppContextHolder.getContext())
    }

    @After
    fun tearDown() {
        // The flag is restored after each test, even if a test fails while caching is turned off.
        H5CacheManager.enabled = true
    }

    private fun request(url: String, method: String = "GET", headers: Map<String, String> = emptyMap(), cache: Boolean = true) =
        H5CacheManager.interceptRequest(H5ResourceRequest(Uri.parse(url), method, headers, false), WebComponent(enableWebCacheAcceleration = cache))

    private fun await(url: String): CachedHttpResponse {
        // This polls up to 300 times at 20 ms, about 6 seconds, for the background fetch to fill
        // the cache.
        repeat(300) {
            request(url)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("never cached: $url")
    }

    private fun fetches(path: String) = TestBackend.stub.requests.count { it.startsWith("GET") && it.contains(path) }

    @Test
    fun apiGetIsFetchedInBackgroundThenAnsweredFromCache() {
        val url = TestBackend.stub.url + "$api?zbid=1001&indexType=7"
        assertNull(request(url))
        val hit = await(url)
        assertEquals(200, hit.readStatusCode())
        assertEquals("HIT", hit.readResponseHeaders()["X-H5-Cache"])
        val body = hit.readData().bufferedReader().readText()
        // The body echoes the query parameters, which ties the cached entry to this exact URL.
        assertTrue(body, body.contains("\"indexType\":\"7\"") && body.contains("\"zbid\":\"1001\""))
        assertTrue(fetches("indexType=7") >= 1)

        val preflight = request(url, "OPTIONS", mapOf("Origin" to "https://shop-a.main-host.example", "Access-Control-Request-Method" to "GET"))
        assertNull(preflight) // the origin's entry isn't cached yet
        // Without an Origin header, the preflight is answered with 204 and marked PREFLIGHT.
        val sameOrigin = request(url, "OPTIONS", mapOf("Access-Control-Request-Method" to "GET"))
        assertNotNull(sameOrigin)
        assertEquals(204, sameOrigin!!.readStatusCode())
        assertEquals("PREFLIGHT", sameOrigin.readResponseHeaders()["X-H5-Cache"])
    }

    @Test
    fun disabledCacheAndUnlistedPathsPassThrough() {
        val url = TestBackend.stub.url + "$api?zbid=1001&indexType=8"
        H5CacheManager.enabled = false
        assertNull(request(url))
        H5CacheManager.enabled = true
        assertNull(request(url, cache = false))
        val other = TestBackend.stub.url + "/api/getJdtAreas?x=1"
        assertNull(request(other))
        // The 300 ms wait gives any background fetch time to appear in the stub's request log
        // before the counts are checked.
        Thread.sleep(300)
        assertEquals(0, fetches("indexType=8"))
        assertEquals(0, fetches("/api/getJdtAreas?x=1"))
    }
}
