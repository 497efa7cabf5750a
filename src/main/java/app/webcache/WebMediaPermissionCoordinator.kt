/*
 * Turns WebView media-capture requests into Android permission requests while keeping at most one
 * request pending. A new request denies and replaces the previous one. The asynchronous result
 * reaches handleResult, which acts only if its request is still the pending one, so stale results
 * are dropped. After blockAndDenyPending, every later media request is denied immediately.
 */
package app.webcache

import android.Manifest
import android.webkit.PermissionRequest

/**
 * 负责协调 WebView 媒体权限请求的状态，避免多次请求叠加。
 */
class WebMediaPermissionCoordinator(
    private val requestPermissions: (List<String>, (Boolean) -> Unit) -> Unit
) {
    private class PendingRequest(
        val request: Any,
        val deny: () -> Unit
    )

    private var pendingRequest: PendingRequest? = null
    /**
     * Once set, this flag stays true; nothing in this class clears it.
     */
    private var blocked: Boolean = false

    /**
     * 若挂起中的权限请求正是该请求，则将其移除。
     */
    fun cancelRequest(request: Any) {
        // Compared by identity, so only the same object that was registered clears the slot.
        if (pendingRequest?.request === request) {
            pendingRequest = null
        }
    }

    /**
     * 阻止后续请求并立即拒绝当前挂起的权限。
     */
    fun blockAndDenyPending() {
        blocked = true
        val pending = pendingRequest
        pendingRequest = null
        runCatching { pending?.deny?.invoke() }
    }

    fun requestMediaPermissions(
        request: Any,
        resources: Array<out String>,
        grant: (Array<String>) -> Unit,
        deny: () -> Unit
    ): Boolean {
        // Only audio and video capture are handled, with duplicates removed. If neither is
        // present, false tells the caller the request was not taken.
        val normalized = resources.filter {
            it == PermissionRequest.RESOURCE_AUDIO_CAPTURE ||
                it == PermissionRequest.RESOURCE_VIDEO_CAPTURE
        }.distinct()
        if (normalized.isEmpty()) {
            return false
        }
        if (blocked) {
            deny()
            return true
        }

        // The previous request is cleared before it is denied, so its pending result is ignored
        // later.
        pendingRequest?.let { previous ->
            pendingRequest = null
            runCatching { previous.deny() }
        }

        val pending = PendingRequest(request, deny)
        pendingRequest = pending

        // For example, [AUDIO, VIDEO, AUDIO] normalizes to [AUDIO, VIDEO], which maps to
        // [RECORD_AUDIO, CAMERA].
        val androidPermissions = normalized.map {
            when (it) {
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                else -> Manifest.permission.CAMERA
            }
        }

        val requestResult = runCatching {
            requestPermissions(androidPermissions) { granted ->
                handleResult(pending, grant, normalized, deny, granted)
            }
        }
        // The identity check prevents a second deny when the callback already ran and cleared the
        // slot before the exception.
        if (requestResult.isFailure && pendingRequest === pending) {
            pendingRequest = null
            runCatching { deny() }
        }
        return true
    }

    private fun handleResult(
        pending: PendingRequest,
        grant: (Array<String>) -> Unit,
        resources: List<String>,
        deny: () -> Unit,
        granted: Boolean
    ) {
        // The result is ignored if the request was replaced, cancelled or denied by blocking in
        // the meantime.
        if (pendingRequest !== pending) {
            return
        }
        pendingRequest = null
        if (granted) {
            // WebView resource names are granted here, not the Android permission names.
            grant(resources.toTypedArray())
        } else {
            deny()
        }
    }
}
