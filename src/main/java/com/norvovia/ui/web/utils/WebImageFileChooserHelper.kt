/*
 * Serves a web page's image file-input request with either the device camera or the system content
 * picker, and returns the chosen content URIs through one callback. chooseFiles checks and
 * normalizes the accepted types and stores the callback and options. It then shows a two-item
 * dialog, asks for camera permission, or opens the picker. The camera and the picker both report
 * back through fileChooserLauncher. That handler, every failure path and onDestroy all end in
 * deliverResult, which clears the shared state before it calls the callback. Only one request can
 * be open at a time, and a second caller gets null at once.
 */
package com.norvovia.ui.web.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.share.Logger
import java.io.File

class WebImageFileChooserHelper(
    private val fragment: Fragment,
) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "WebImageFileChooser"
    }

    /**
     * Set while a request is open; deliverResult clears it before calling it, so each callback
     * runs once.
     */
    private var pendingCallback: ((Array<Uri>?) -> Unit)? = null
    private var cameraUri: Uri? = null
    /**
     * The capture's temp file is kept so its length can show whether the camera actually wrote a
     * photo.
     */
    private var cameraFile: File? = null
    private var chooserDialog: AlertDialog? = null
    private var allowMultiple: Boolean = false
    private var acceptTypes: Array<String> = emptyArray()

    /**
     * Both launchers are registered in property initializers, so the helper has to be constructed
     * while the fragment can still register for results.
     */
    private val fileChooserLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uris = if (result.resultCode == Activity.RESULT_OK) {
            val clipData = result.data?.clipData
            when {
                // Checked in order: multi-select clip data, then a single data URI, then the
                // camera file. For example, a camera returning RESULT_OK with no data and a 0-byte
                // file gives null.
                clipData != null -> Array(clipData.itemCount) { clipData.getItemAt(it).uri }
                result.data?.data != null -> arrayOf(result.data!!.data!!)
                cameraFile?.length()?.let { it > 0L } == true && cameraUri != null -> arrayOf(cameraUri!!)
                else -> null
            }
        } else {
            null
        }
        deliverResult(uris)
    }

    private val permissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (pendingCallback == null) return@registerForActivityResult
        if (granted) {
            launchCamera()
        } else {
            deliverResult(null)
        }
    }

    init {
        fragment.lifecycle.addObserver(this)
    }

    fun chooseFiles(
        types: Array<String>?,
        directCamera: Boolean,
        multiple: Boolean,
        onResult: (Array<Uri>?) -> Unit,
    ): Boolean {
        // Comma-joined entries are split and lowercased, so ["image/PNG, image/jpeg", ""] becomes
        // ["image/png", "image/jpeg"].
        val normalizedTypes = (types ?: emptyArray<String>())
            .flatMap { type -> type.split(',') }
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
        // False means the request was not handled here: there are no types, or at least one type
        // is not an image type.
        if (normalizedTypes.isEmpty()) return false
        if (!normalizedTypes.all { it.startsWith("image/") }) return false

        // A busy helper answers the new caller with null and still returns true, since that caller
        // has been answered.
        if (pendingCallback != null) {
            onResult(null)
            return true
        }
        // Without a context the method returns false before any state is stored, so nothing is
        // left pending.
        val context = fragment.context ?: return false
        pendingCallback = onResult
        this.allowMultiple = multiple
        acceptTypes = normalizedTypes.toTypedArray()
        // The camera is offered only for the wildcard or JPEG types, because the capture writes a
        // .jpg file.
        val shouldOfferCamera = normalizedTypes.any {
            it == "image/*" || it == "image/jpeg" || it == "image/jpg"
        }
        if (shouldOfferCamera) {
            if (directCamera) {
                launchCameraWithPermission()
            } else {
                // The first item opens the camera and the second opens the picker; dismissing the
                // dialog delivers null.
                chooserDialog = AlertDialog.Builder(context)
                    .setItems(arrayOf("拍照", "从手机相册选择")) { _, which ->
                        if (which == 0) launchCameraWithPermission() else launchFileChooser()
                    }
                    .setOnCancelListener { deliverResult(null) }
                    .show()
            }
        } else {
            launchFileChooser()
        }
        return true
    }

    private fun launchFileChooser() {
        runCatching {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = acceptTypes.singleOrNull() ?: "image/*"
                if (acceptTypes.size > 1) {
                    putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
                }
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            fileChooserLauncher.launch(intent)
        }.onFailure {
            Logger.i(TAG, "打开相册失败：${it.message}")
            deliverResult(null)
        }
    }

    private fun launchCameraWithPermission() {
        val context = fragment.context ?: run {
            deliverResult(null)
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            launchCamera()
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun launchCamera() {
        runCatching {
            val context = fragment.requireContext()
            // The authority packageName + ".fileprovider" has to match a FileProvider declared for
            // this cache directory, or getUriForFile throws and the request ends with null.
            val imageFile = File.createTempFile(
                "web_capture_",
                ".jpg",
                context.externalCacheDir,
            )
            cameraFile = imageFile
            cameraUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                imageFile,
            )
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                // The output URI is also set as clip data so the read and write grant flags apply
                // to it for the camera app.
                clipData = ClipData.newUri(context.contentResolver, "web_capture", cameraUri)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            fileChooserLauncher.launch(captureIntent)
        }.onFailure {
            Logger.i(TAG, "打开相机失败：${it.message}")
            deliverResult(null)
        }
    }

    private fun deliverResult(uris: Array<Uri>?) {
        // State is cleared before the callback runs, so the callback can start a new chooseFiles
        // call.
        val callback = pendingCallback
        pendingCallback = null
        // The captured photo is kept only when it is part of the delivered result.
        if (uris?.any { it == cameraUri } != true) {
            cameraFile?.delete()
        }
        cameraUri = null
        cameraFile = null
        chooserDialog?.dismiss()
        chooserDialog = null
        // Exceptions thrown by the callback are swallowed.
        runCatching { callback?.invoke(uris) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // A request still open when the fragment is destroyed receives null.
        deliverResult(null)
        owner.lifecycle.removeObserver(this)
    }
}
