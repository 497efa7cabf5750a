/*
 * Answers a TBS web view permission request by granting only the protected-media resource. It
 * uploads a log entry, then filters the requested resources on the main dispatcher and grants what
 * is left, or denies the request when nothing is left.
 */
package com.norvovia.ui.web.tbs

import app.share.Logger
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.norvovia.uploadtool.LogUploadInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PermissionRequestCoroutine(
    private val fragment: BaseTbsWebViewFragment<*, *>,
    private val request: PermissionRequest
) {

    operator fun invoke(scope: CoroutineScope) {
        try {
            val msg = "TBS-DRM_ERROR，原因：获取RESOURCE_PROTECTED_MEDIA_ID权限"
            LogUploadInfoUtils.uploadInfo(7012, "0", 0L, msg)
            scope.launch(Dispatchers.Main) {
                val protectedMedia = request.getResources()
                    ?.filter { it == android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID }
                    ?.toTypedArray()
                // A null or empty resource list, or one without protected media, leads to a
                // denial.
                if (protectedMedia.isNullOrEmpty()) {
                    request.deny()
                } else {
                    request.grant(protectedMedia)
                }
            }
        } catch (e: Exception) {
            // This catch covers only failures before the coroutine runs, such as in logging or
            // launch; errors inside the launched block go to the scope instead.
            Logger.i(fragment.logTag, "onPermissionRequest grant error: ${e.message}")
            LogUploadInfoUtils.uploadInfo(7012, "0", 0L, "TBS-DRM_ERROR，失败原因：onPermissionRequest grant error: ${e.message}")
        }
    }
}
