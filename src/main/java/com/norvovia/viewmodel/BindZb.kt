/*
 * Binds a live account to the room through ApiService and reports the outcome by toast, emitting
 * true on the subscribe flow on success. Cancellation shows nothing, and the finally block hides
 * loading on every exit, including the early returns.
 */
package com.norvovia.viewmodel

import app.home.ApiService
import app.share.ToastUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import java.util.HashMap
import java.util.concurrent.CancellationException

/**
 * 描述    ：绑定直播帐号
 */
suspend fun BaseWebViewViewModel.bindZb(expectedUser: Triple<String, String, Boolean>, roomZbId: String, path: String, bindZbId: String) {
    try {
        // Triple equality compares all three parts, so any change of user or room since the caller
        // captured them drops the call.
        if (expectedUser != getCurrentUser() || roomZbId != LiveRoomsSwitchUtils.getZBId()) { return }

        val paramMap = HashMap<String, String>()
        paramMap["path"] = path
        paramMap["zbId"] = bindZbId

        val response = ApiService.bindZbRoom(paramMap)
        // Checked again after the request because the coroutine may be cancelled, or the user or
        // room may change, while it is in flight.
        if (!currentCoroutineContext().isActive || expectedUser != getCurrentUser() || roomZbId != LiveRoomsSwitchUtils.getZBId()) { return }

        if (response.isSuccess()) {
            ToastUtils.showMsg("绑定成功")
            getSubscribeFlow().emit(true)
        } else {
            ToastUtils.showMsg(response.msg)
        }
    } catch (e: CancellationException) {
        // 取消时不提示
        return
    } catch (e: Exception) {
        if (currentCoroutineContext().isActive && expectedUser == getCurrentUser() && roomZbId == LiveRoomsSwitchUtils.getZBId()) {
            ToastUtils.show("网络异常，请稍后重试")
        }
    } finally {
        hideLoading()
    }
}
