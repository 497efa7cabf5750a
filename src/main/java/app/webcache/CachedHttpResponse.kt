/*
 * Holds a cached response's parts, fixed at construction, and hands each back through a read
 * accessor.
 */
package app.webcache

import java.io.InputStream

/** A response the H5 cache answers a WebView request with. */
class CachedHttpResponse(
    private val mimeType: String,
    private val encoding: String?,
    private val statusCode: Int,
    private val reasonPhrase: String,
    private val responseHeaders: Map<String, String>,
    private val data: InputStream,
) {
    fun readMimeType() = mimeType
    fun readEncoding() = encoding
    fun readStatusCode() = statusCode
    fun readReasonPhrase() = reasonPhrase
    fun readResponseHeaders() = responseHeaders
    /**
     * Returns the same stream on every call, so its bytes can be consumed only once.
     */
    fun readData() = data
}
