/*
 * Puts a per-origin in-app prompt in front of a web page's microphone and camera requests, and
 * passes approved requests to WebMediaPermissionCoordinator. That coordinator is built with a
 * routine that asks for Android runtime permissions through PermissionRequester.
 * handlePermissionRequest keeps only recognized resources and refuses unsuitable origins or a
 * second prompt. It skips the prompt when the origin already approved every requested resource;
 * otherwise its dialog either records approval and forwards the request, or denies it.
 * pendingRequest, pendingDeny and permissionDialog describe the single open prompt, and
 * resetPending clears them together.
 */
package com.norvovia.ui.web.utils

import android.app.AlertDialog
import android.net.Uri
import android.webkit.PermissionRequest
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.permission.PermissionListener
import app.permission.PermissionRequester
import app.prompt.PermissionRationale
import app.webcache.WebMediaPermissionCoordinator

class WebMediaPermissionHelper(
    private val fragment: Fragment,
) : DefaultLifecycleObserver {

    // Resources the user has already allowed, keyed by the full origin string.
    private val grantedOrigins = mutableMapOf<String, Set<String>>()
    /**
     * The request object is compared by identity in cancelRequest.
     */
    private var pendingRequest: Any? = null
    private var pendingDeny: (() -> Unit)? = null
    private var permissionDialog: AlertDialog? = null
    /**
     * The completion receives true only when every permission is granted; a finishing activity or
     * a thrown exception gives false.
     */
    private val mediaPermissionCoordinator = WebMediaPermissionCoordinator { permissions, complete ->
        val activity = fragment.activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            complete(false)
        } else {
            runCatching {
                PermissionRequester.with(activity)
                    .permissions(permissions)
                    .rationale(PermissionRationale("用于网页语音输入、语音通话和拍摄功能。"))
                    .request(
                        object : PermissionListener {
                            override fun onGranted(
                                permissions: List<String>,
                                allGranted: Boolean,
                            ) {
                                // A partial grant has allGranted false, so the page's request is
                                // still refused.
                                complete(allGranted)
                            }

                            override fun onDenied(
                                permissions: List<String>,
                                allGranted: Boolean,
                            ) {
                                complete(false)
                            }
                        },
                    )
            }.onFailure { complete(false) }
        }
    }

    init {
        fragment.lifecycle.addObserver(this)
    }

    fun cancelRequest(request: Any) {
        // Local prompt state is cleared only for the same object; the coordinator is told in
        // either case.
        if (pendingRequest === request) resetPending()
        mediaPermissionCoordinator.cancelRequest(request)
    }

    private fun resetPending() {
        pendingRequest = null
        pendingDeny = null
        permissionDialog?.dismiss()
        permissionDialog = null
    }

    fun handlePermissionRequest(
        request: Any,
        origin: Uri,
        resources: Array<String>,
        grant: (Array<String>) -> Unit,
        deny: () -> Unit,
    ): Boolean {
        // Only audio and video capture count, so [AUDIO, PROTECTED_MEDIA_ID] becomes {AUDIO},
        // although the full resources array is still forwarded. Returns false when none match.
        val recognizedResources = resources.filterTo(mutableListOf()) {
            it == PermissionRequest.RESOURCE_AUDIO_CAPTURE || it == PermissionRequest.RESOURCE_VIDEO_CAPTURE
        }.toSet()
        if (recognizedResources.isEmpty()) return false

        val activity = fragment.activity
        // Returns true after denying requests from a non-http(s) scheme or a blank host, or while
        // another prompt is open.
        if (activity == null || activity.isFinishing || activity.isDestroyed ||
            origin.scheme !in setOf("https", "http") || origin.host.isNullOrBlank() ||
            pendingRequest != null
        ) {
            deny()
            return true
        }

        // The key is the whole Uri string, so two URIs that differ in any part are remembered
        // separately.
        val originKey = origin.toString()
        val previouslyGranted = grantedOrigins[originKey].orEmpty()
        // If the origin earlier approved {AUDIO} and now asks for {AUDIO, VIDEO}, it is prompted
        // again; allowing stores the union.
        if (previouslyGranted.containsAll(recognizedResources)) {
            return mediaPermissionCoordinator.requestMediaPermissions(request, resources, grant, deny)
        }

        pendingRequest = request
        pendingDeny = deny
        val deviceText = recognizedResources.map {
            if (it == PermissionRequest.RESOURCE_AUDIO_CAPTURE) "麦克风" else "相机"
        }.joinToString("和")
        permissionDialog = AlertDialog.Builder(activity)
            .setMessage("$originKey 想要使用您的$deviceText")
            .setPositiveButton("允许") { _, _ ->
                resetPending()
                grantedOrigins[originKey] = grantedOrigins[originKey].orEmpty() + recognizedResources
                mediaPermissionCoordinator.requestMediaPermissions(request, resources, grant, deny)
            }
            .setNegativeButton("禁止") { _, _ ->
                resetPending()
                deny()
            }
            .setOnCancelListener {
                resetPending()
                deny()
            }
            .show()
        return true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The deny callback is captured before resetPending clears it, and its exceptions are
        // swallowed.
        val deny = pendingDeny
        resetPending()
        runCatching { deny?.invoke() }
        grantedOrigins.clear()
        mediaPermissionCoordinator.blockAndDenyPending()
        owner.lifecycle.removeObserver(this)
    }
}
