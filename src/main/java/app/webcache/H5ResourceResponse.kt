/*
 * Holds the status, headers, MIME type, optional encoding and body stream of one resource
 * response.
 */
package app.webcache

import java.io.InputStream

internal data class H5ResourceResponse(
    val mimeType: String,
    val encoding: String?,
    val statusCode: Int,
    val reasonPhrase: String,
    val responseHeaders: Map<String, String>,
    val data: InputStream
)
