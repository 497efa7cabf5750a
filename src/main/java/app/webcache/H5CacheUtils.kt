/*
 * Shared helpers for the web cache. runWithFallback runs an optional read step and an optional
 * enqueue step, and passes their failures to a callback. createResponseOrClose closes a stream
 * when building a response throws. sha256Hex produces lowercase hex digests. deleteSandbox clears
 * a CacheStorage and returns whether it succeeded. isOutOfSpaceThrowable walks an exception's
 * cause chain looking for a no-space error.
 */
package app.webcache

import android.system.ErrnoException
import android.system.OsConstants
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException

const val LOG_TAG = "H5CacheUtils===>"

const val CONNECT_TIMEOUT_MS = 15_000
const val READ_TIMEOUT_MS = 30_000
const val HEX_DIGITS = "0123456789abcdef"

private fun isWebScheme(scheme: String): Boolean {
    return scheme.equals("http", true) || scheme.equals("https", true)
}

/**
 * Returns read's value, or null when read is disabled or throws. When enabled, enqueue runs
 * afterwards whatever the outcome of read. The failure callback is wrapped so an exception it
 * throws cannot escape.
 */
internal fun <T> runWithFallback(
    enableRead: Boolean,
    enableEnqueue: Boolean,
    read: () -> T,
    enqueue: () -> Unit,
    failure: (Exception) -> Unit
): T? {
    var result: T? = null
    if (enableRead) {
        try {
            result = read()
        } catch (ce: CancellationException) {
            // Cancellation raised by read propagates, which also skips enqueue. In enqueue,
            // cancellation is caught and not reported.
            throw ce
        } catch (exception: Exception) {
            runCatching { failure(exception) }
        }
    }
    if (enableEnqueue) {
        try {
            enqueue()
        } catch (exception: Exception) {
            if (exception !is CancellationException) {
                runCatching { failure(exception) }
            }
        }
    }
    return result
}

private fun createResponseOrClose(
    inputStream: InputStream,
    block: () -> CachedHttpResponse?
): CachedHttpResponse? {
    return try {
        block()
    } catch (exception: Exception) {
        // When block throws, no response holds the stream, so it is closed here and null is
        // returned.
        runCatching { inputStream.close() }
        logError("缓存响应构造失败", exception)
        null
    }
}

private fun sha256Hex(value: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val hashBytes = digest.digest(value.toByteArray(Charsets.UTF_8))
    return hashBytes.toHex()
}

/**
 * Each byte yields two hex characters, high nibble first; masking with 0xF removes sign extension,
 * so byte -1 (0xFF) gives "ff". A 32-byte SHA-256 digest therefore becomes 64 characters.
 */
private fun ByteArray.toHex(): String {
    val builder = StringBuilder(size * 2)
    for (byte in this) {
        builder.append(HEX_DIGITS[(byte.toInt() shr 4) and 0xF])
        builder.append(HEX_DIGITS[byte.toInt() and 0xF])
    }
    return builder.toString()
}

private fun logError(message: String, throwable: Throwable? = null) {
    H5CacheManager.logError(message, throwable)
}

internal fun deleteSandbox(
    storage: CacheStorage,
    reason: String,
    shouldProceed: () -> Boolean = { true }
): Boolean {
    // shouldProceed is passed through to deleteAll; the default lambda always answers true.
    val result = storage.deleteAll(shouldProceed)
    logThrowable("[Sandbox清理] success=$result，原因=$reason")
    return result
}

private fun logMessage(message: String) {
}

private fun logThrowable(message: String, throwable: Throwable? = null) {
}

private fun isOutOfSpaceThrowable(throwable: Throwable?): Boolean {
    val visited = HashSet<Throwable>()
    var current: Throwable? = throwable
    // The visited set ends the walk when a cause chain loops back on itself; a null throwable
    // returns false at once.
    while (current != null && visited.add(current)) {
        if (current is ErrnoException && current.errno == OsConstants.ENOSPC) {
            return true
        }
        val message = current.message.orEmpty()
        if (message.contains("ENOSPC", ignoreCase = true)) return true
        if (message.contains("No space left", ignoreCase = true)) return true
        if (message.contains("空间不足", ignoreCase = true)) return true
        current = current.cause
    }
    return false
}
