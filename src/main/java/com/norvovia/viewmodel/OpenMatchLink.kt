/*
 * Opens a matched link in the agent screen only after checkMatchLinkHelper approves it for this
 * user, room id and request version. Cancellation is swallowed. Any other failure shows a toast
 * only while the scope is active, the current user still equals originUser, and the activity is
 * neither finishing nor destroyed.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.FragmentActivity
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.utils.IntentUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

internal class OpenMatchLink(
    private val model: BaseWebViewViewModel,
    private val bean: AppMatchLinkBean,
    private val originUser: Triple<String, String, Boolean>,
    private val activity: FragmentActivity,
    private val zbId: String,
    private val requestVersion: Long,
    private val link: String,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val allowed = checkMatchLinkHelper(model, bean, originUser, activity, zbId, requestVersion)
            // A scope cancelled during the check also stops the launch, even when allowed is true.
            if (!allowed || !scope.isActive) {
                return
            }
            IntentUtils.startAgentActivity(activity, link, UserSession.getCookieVal())
        } catch (e: CancellationException) {
            // cancellation ends the attempt quietly
            return
        } catch (e: Exception) {
            if (scope.isActive && originUser == model.getCurrentUser() && !activity.isFinishing && !activity.isDestroyed) {
                ToastUtils.showToast("打开链接失败，请稍后重试")
            }
        }
    }
}
