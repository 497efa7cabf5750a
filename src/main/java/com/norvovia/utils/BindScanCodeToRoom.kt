/*
 * Binds a scanned code path to a live room through the API, then emits true on the scan-code flow
 * on success or shows the server message as a toast on failure. The account and room are checked
 * before and after the request, so stale results are dropped.
 */
package com.norvovia.utils

import app.home.ApiService
import app.share.Logger
import app.share.ToastUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.bindScanCodeToRoom(
    path: String,
    zbId: String,
    account: Triple<String, String, Boolean>,
) {
            try {
                // Drop the request if the account or the room changed meanwhile
                if (!isActive || account != IntentUtils.scanAccount() || zbId != LiveRoomsSwitchUtils.getZBId()) {
                    return
                }
                val map = HashMap<String, String>()
                map["path"] = path
                map["zbId"] = zbId
                val response = ApiService.bindScanAppCode(map)
                if (!isActive) return
                // Checked again after the suspending call because the account or room may have
                // changed while the request was in flight; a stale response neither emits nor
                // shows a toast.
                if (account != IntentUtils.scanAccount() || zbId != LiveRoomsSwitchUtils.getZBId()) {
                    return
                }
                if (response.isSuccess) {
                    IntentUtils.mIntentScanAppCodeFlow.emit(true)
                } else {
                    ToastUtils.show(response.msg ?: "绑定失败")
                }
            } catch (_: CancellationException) {
                // Cancellation ends the call without logging or a toast.
                return
            } catch (e: Exception) {
                Logger.i(IntentUtils.TAG, "扫码绑定失败: ${e.javaClass.simpleName}")
                // The network error toast appears only if the same account and room are still
                // current.
                if (isActive && account == IntentUtils.scanAccount() && zbId == LiveRoomsSwitchUtils.getZBId()) {
                    ToastUtils.show("网络异常，请稍后重试")
                }
            }
        }
