/*
 * Pairs an open file input stream with a length value.
 */
package app.webcache

import java.io.FileInputStream

internal data class OpenCacheFile(
    val input: FileInputStream,
    val length: Long
)
