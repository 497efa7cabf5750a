/*
 * Tests that ApiService calls against TestBackend turn every failure into a failed BaseResponse. A
 * server refusal keeps the server's own message. An HTTP error, a body that is not JSON and a
 * refused connection each come back with a non-blank msg. The last test checks that cancelling the
 * caller still ends the call with CancellationException, not with a failed response.
 */
package com.norvovia.network

import app.home.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** a failed request comes back as a failed BaseResponse with a message, never as a crash. */
@RunWith(RobolectricTestRunner::class)
class RequestFailureTest {
    private val body = "{}".toRequestBody("application/json".toMediaType())

    @Before
    fun setUp() {
        TestBackend.stub
    }

    @Test
    fun successCarriesThePayload() = runBlocking {
        val response = ApiService.getInitData(hashMapOf("zbid" to "1001"))
        assertTrue(response.isSuccess)
        assertEquals("https://shop-a.main-host.example", response.dataBean?.domain)
    }

    @Test
    fun serverRefusalKeepsItsMessage() = runBlocking {
        // An unknown zbid makes the stub refuse, and its text becomes msg.
        val response = ApiService.getInitData(hashMapOf("zbid" to "9999"))
        assertFalse(response.isSuccess())
        assertEquals("没有找到数据", response.msg)
    }

    @Test
    fun httpErrorBadJsonAndServerDownAreFailedResponses() = runBlocking {
        // The stub has no route for this path, so the reply is an HTTP error.
        val httpError = ApiService.postRequestBody("${TestBackend.stub.url}/no/such/path", body)
        assertFalse(httpError.isSuccess)
        assertTrue(!httpError.msg.isNullOrBlank())

        // a DNS answer is 200 but no JSON
        val query = byteArrayOf(0, 7, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 'a'.code.toByte(), 7) + "example".toByteArray() + byteArrayOf(0, 0, 1, 0, 1)
        val badJson = ApiService.postRequestBody("${TestBackend.stub.url}/dns-query", query.toRequestBody())
        assertFalse(badJson.isSuccess)
        assertTrue(!badJson.msg.isNullOrBlank())

        // Nothing listens on port 1 of loopback here, so the connection fails and the generic
        // network message comes back.
        val down = ApiService.postRequestBody("http://127.0.0.1:1/api/x", body)
        assertFalse(down.isSuccess)
        assertEquals("网络异常，请检查网络后重试", down.msg)
    }

    @Test
    fun cancellationStillCancels() = runBlocking {
        // a server that takes the connection and never answers keeps the request in flight
        ServerSocket(0).use { silent ->
            var answered = false
            // The socket accepts connections into its backlog but never reads or answers, so the
            // request stays open.
            val call = async(Dispatchers.IO) {
                ApiService.postRequestBody("http://127.0.0.1:${silent.localPort}/api/x", body)
                answered = true
            }
            // The 300 ms delay lets the request get under way before the cancel.
            delay(300)
            call.cancel()
            // await on a cancelled Deferred throws CancellationException, and runCatching captures
            // it for the check.
            assertTrue(runCatching { call.await() }.exceptionOrNull() is kotlinx.coroutines.CancellationException)
            assertFalse("a cancelled request must not come back as an answer", answered)
        }
    }
}
