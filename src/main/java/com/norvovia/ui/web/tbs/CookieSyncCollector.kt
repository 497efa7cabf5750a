/*
 * Turns each emitted cookie into an account switch: after clearing page storage and app caches it
 * saves the cookie, restarts HomeActivity and finishes the host activity. The account name and id
 * captured at emit time are checked again around each suspension, so the switch is dropped if the
 * session changes meanwhile. The view model's cookie token is released either at once or when the
 * launched job ends.
 */
package com.norvovia.ui.web.tbs

import androidx.lifecycle.lifecycleScope
import app.share.ActivityStack
import app.share.AppCacheManager
import app.share.ToastUtils
import app.share.UserSession
import com.vellevik.lib_base.bean.CookieBean
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import appcontext.AppContextHolder
import kotlinx.coroutines.flow.FlowCollector
import vzan.live.chuan_shan_jia.utils.DramaSignState

internal class CookieSyncCollector(
    private val fragment: BaseTbsWebViewFragment<*, *>,
    private val scope: CoroutineScope
) : FlowCollector<CookieBean> {

    override suspend fun emit(value: CookieBean) {
        val model = fragment.webViewModel
        val activity = fragment.activity
        // Without an attached fragment and a running activity there is nothing to switch, so the
        // token is released right away and no coroutine is launched.
        if (activity == null || !fragment.isAdded || fragment.isDetached || activity.isFinishing || activity.isDestroyed) {
            model.releaseCookieToken()
            return
        }

        // The page's stored Authorization entry is removed only while HomeActivity is on the
        // stack; runCatching keeps a script failure from stopping the switch.
        if (ActivityStack.findActivity(HomeActivity::class.java) != null) {
            runCatching {
                fragment.getWebView()?.evaluateJavascript(
                    "localStorage.removeItem('Authorization');",
                    null
                )
            }
        }

        // Account at the time of the switch; the switch is dropped if it changes meanwhile
        val expectedAccount = UserSession.accountName() to UserSession.accountId()

        activity.lifecycleScope.launch {
            try {
                if (!isActive || activity.isFinishing || activity.isDestroyed) return@launch

                val currentAccount = UserSession.accountName() to UserSession.accountId()
                if (expectedAccount != currentAccount) return@launch

                DramaSignState.release()

                withContext(Dispatchers.IO) {
                    AppCacheManager.clearCache(AppContextHolder.appContext())
                }

                // Clearing the cache suspends, so the activity state and the account are checked
                // again before the cookie is written.
                if (!isActive || activity.isFinishing || activity.isDestroyed) return@launch
                val accountAfterClear = UserSession.accountName() to UserSession.accountId()
                if (expectedAccount != accountAfterClear) return@launch

                LiveRoomsSwitchUtils.clear()
                UserSession.saveCookie(value)

                IntentUtils.startHomeActivityByAccountChanged(activity)
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.finish()
                }
            } catch (e: CancellationException) {
            } catch (e: Exception) {
                // A failure after the activity closed or the account changed is ignored, so the
                // toast appears only for a switch that still applies.
                if (!isActive) return@launch
                if (activity.isFinishing || activity.isDestroyed) return@launch
                val accountAfterClear = UserSession.accountName() to UserSession.accountId()
                if (expectedAccount != accountAfterClear) return@launch
                ToastUtils.show("切换账号失败，请稍后重试")
            }
        }.invokeOnCompletion {
            // This runs when the job completes, fails or is cancelled, so the token is freed once
            // the switch ends.
            model.releaseCookieToken()
        }
    }
}
