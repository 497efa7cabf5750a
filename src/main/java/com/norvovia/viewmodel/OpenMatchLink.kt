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
    private val label: Triple<String, String, Boolean>,
    private val activity: FragmentActivity,
    private val url: String,
    private val liveId: Long,
    private val linkTag: String,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val allowed = checkMatchLinkHelper(model, bean, label, activity, url, liveId)
            // Launch only if the check passed and the scope survived the suspending check.
            if (!allowed || !scope.isActive) {
                return
            }
            // The cookie is read from the session at launch time.
            IntentUtils.startAgentActivity(activity, linkTag, UserSession.getCookieVal())
        } catch (e: CancellationException) {
            // cancellation ends the attempt quietly
            return
        } catch (e: Exception) {
            // Toast only if this attempt is still current and the activity can still show it.
            if (scope.isActive && label == model.currentUserHelper() && !activity.isFinishing && !activity.isDestroyed) {
                ToastUtils.showToast("打开链接失败，请稍后重试")
            }
        }
    }
}
