/*
 * Fetches account details for a cookie value and emits them on the model's cookie flow, then sets
 * ref to true. A result is dropped when the scope is inactive or the current user no longer equals
 * label, so a switch overtaken by another has no effect. Loading is dismissed in finally on every
 * path.
 */
package com.norvovia.viewmodel

import android.text.TextUtils
import app.home.ApiService
import app.share.ToastUtils
import app.share.UserSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

internal class SwitchAccount(
    private val cookieVal: String,
    private val label: Triple<String, String, Boolean>,
    private val model: BaseWebViewViewModel,
    private val ref: Ref.BooleanRef,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val response = ApiService.getCookieInfo(hashMapOf("cookieVal" to cookieVal))
            if (!scope.isActive || label != model.getCurrentUser()) {
                return
            }
            if (!response.isSuccess) {
                ToastUtils.showMessage(response.msg)
                return
            }

            val cookieBean = response.dataObj
            if (cookieBean == null || cookieBean.id.isNullOrBlank()) {
                ToastUtils.showToast("账号信息为空，请重试")
                return
            }
            // An empty unionid falls back to the session's value before the bean is emitted.
            if (TextUtils.isEmpty(cookieBean.unionid)) {
                cookieBean.unionid = UserSession.getUnionid()
            }
            // nobody is collecting the account flow
            if (model.getCookieFlow().subscriptionCount.value == 0) {
                return
            }
            model.getCookieFlow().emit(cookieBean)
            // ref stays false on every early return or failure, so it shows whether the bean was
            // emitted.
            ref.element = true
        } catch (e: CancellationException) {
            // cancellation ends the switch quietly
            return
        } catch (e: Exception) {
            if (scope.isActive && label == model.getCurrentUser()) {
                ToastUtils.showToast("切换账号失败，请稍后重试")
            }
        } finally {
            model.dismissLoading()
        }
    }
}
