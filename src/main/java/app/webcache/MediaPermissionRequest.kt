package app.webcache

import android.webkit.PermissionRequest

/**
 * An X5 media permission request (bitmask 2 = camera, 4 = microphone) in the form the web
 * permission helper takes; the answer goes back through [callback] (origin, granted mask, retain).
 */
class MediaPermissionRequest(
    private val origin: String,
    private val mask: Long,
    private val callback: (String, Long, Boolean) -> Unit,
) {
    val resources: Array<String> = buildList {
        if (mask and VIDEO != 0L) add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        if (mask and AUDIO != 0L) add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
    }.toTypedArray()

    fun grant(granted: Array<out String?>) {
        var allowed = 0L
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in granted) allowed = allowed or VIDEO
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE in granted) allowed = allowed or AUDIO
        callback(origin, allowed, false)
    }

    fun deny() = callback(origin, 0L, false)

    private companion object {
        const val VIDEO = 2L
        const val AUDIO = 4L
    }
}
