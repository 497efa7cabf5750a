/*
 * Reports a DRM event through LogUploadInfoUtils, then grants the WebView PermissionRequest for
 * protected media on the main dispatcher of the supplied scope. A failure while reporting or
 * launching is written to the local log and reported in a second upload that carries the exception
 * message.
 */
package com.norvovia.ui.web

import android.webkit.PermissionRequest
import app.share.Logger
import com.norvovia.uploadtool.LogUploadInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * WebView DRM 权限授予任务 - 负责授予 DRM 权限
 */
internal class DrmPermissionGrantTask(
    private val fragment: BaseWebViewFragment<*, *>,
    private val request: PermissionRequest,
    private val scope: CoroutineScope
) {

    /**
     * 执行授予
     */
    fun run() {
        try {
            LogUploadInfoUtils.uploadInfo(
                7012,
                "0",
                0,
                "DRM_ERROR，原因：获取RESOURCE_PROTECTED_MEDIA_ID权限"
            )


            // The grant is posted through scope.launch, so run returns before the request has been
            // granted.
            scope.launch(Dispatchers.Main) {
                request.grant(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID))
            }
        } catch (e: Exception) {
            Logger.i(fragment. TAG, "onPermissionRequest grant error: ${e.message}")

            LogUploadInfoUtils.uploadInfo(
                7012,
                "0",
                0,
                "DRM_ERROR，失败原因：onPermissionRequest grant error: ${e.message}"
            )
        }
    }
}
