/*
 * Reacts to each CookieBean from a flow by switching the signed-in account, or drops it and
 * releases the view model's cookie token when the fragment or its activity is gone. Otherwise it
 * launches a coroutine on the activity's lifecycleScope that runs two guarded phases. The first
 * releases drama sign state and clears the app cache on the IO dispatcher. The second clears live
 * room switch state, saves the cookie and restarts the home activity. Before each phase the
 * session's account id and token are compared with a snapshot taken before launch, and the switch
 * stops if they differ.
 */
package com.norvovia.ui.web

import androidx.lifecycle.lifecycleScope
import appcontext.AppContextHolder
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
import kotlinx.coroutines.flow.FlowCollector
import vzan.live.chuan_shan_jia.utils.DramaSignState

/**
 * CookieBean 收集器 - 负责收到新 Cookie 后切换账号
 */
internal class CookieBeanCollector(
    private val fragment: BaseWebViewFragment<*, *>,
    private val scope: CoroutineScope
) : FlowCollector<CookieBean> {

    /**
     * emit returns as soon as the switch coroutine is launched, not when it finishes, so the flow
     * can deliver the next cookie while a switch is still running.
     */
    override suspend fun emit(value: CookieBean) {
        handleCookie(value)
    }

    private suspend fun handleCookie(cookie: CookieBean) {
        val viewModel = fragment.webViewModel
        // Without an attached activity there is nothing to restart, so the cookie is dropped and
        // the token released.
        val activity = fragment.activity ?: run {
            viewModel.releaseCookieToken()
            return
        }

        // A fragment that is not added or is detached, or whose activity is finishing or
        // destroyed, must not drive navigation; the token is released here because no coroutine
        // will be launched to release it.
        if (!fragment.isAdded || fragment.isDetached || activity.isFinishing || activity.isDestroyed) {
            viewModel.releaseCookieToken()
            return
        }

        // The Authorization item is removed from the page's localStorage only while a HomeActivity
        // is in the stack; runCatching swallows any WebView error so the switch continues.
        if (ActivityStack.findActivity(HomeActivity::class.java) != null) {
            runCatching {
                fragment.webView?.evaluateJavascript("localStorage.removeItem('Authorization');", null)
            }
        }

        // 记录切换前的账号状态，状态变化后不再继续切换
        val beforeState = UserSession.getAccountId() to UserSession.getAccountToken()

        // Because it is launched on the activity's lifecycleScope, destroying the activity cancels
        // the switch, which then ends in the CancellationException handlers and
        // invokeOnCompletion.
        activity.lifecycleScope.launch {
            try {
                if (!isActive || activity.isFinishing || activity.isDestroyed) {
                    return@launch
                }

                val stateBeforeClear = UserSession.getAccountId() to UserSession.getAccountToken()

                // If another path changed the account between the snapshot and this point, this
                // switch is abandoned before any cache or session state is touched.
                if (beforeState != stateBeforeClear) {
                    return@launch
                }

                DramaSignState.release()

                withContext(Dispatchers.IO) {
                    AppCacheManager.clearCache(AppContextHolder.getContext())
                }
            } catch (_: CancellationException) {
                return@launch
            } catch (_: Exception) {
                if (!isActive || activity.isFinishing || activity.isDestroyed) {
                    return@launch
                }

                val stateAfterError = UserSession.getAccountId() to UserSession.getAccountToken()
                // The failure toast is shown only if the activity is alive and the account still
                // matches the snapshot, so a failure that coincides with another account change
                // stays silent.
                if (beforeState == stateAfterError) {
                    ToastUtils.show("切换账号失败，请稍后重试")
                }
                return@launch
            }

            try {
                // Liveness and account state are checked again because the IO work above may have
                // suspended for some time.
                if (!isActive || activity.isFinishing || activity.isDestroyed) {
                    return@launch
                }

                val stateAfterClear = UserSession.getAccountId() to UserSession.getAccountToken()

                if (beforeState != stateAfterClear) {
                    return@launch
                }

                LiveRoomsSwitchUtils.clear()
                // The session is written only after both state checks have passed.
                UserSession.saveCookie(cookie)

                IntentUtils.startHomeActivityByAccountChanged(activity)

                // The current activity is finished after the home activity is started for the
                // account change, unless it has already begun finishing.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.finish()
                }
            } catch (_: CancellationException) {
                return@launch
            } catch (_: Exception) {
                if (!isActive || activity.isFinishing || activity.isDestroyed) {
                    return@launch
                }

                val stateAfterError = UserSession.getAccountId() to UserSession.getAccountToken()
                if (beforeState == stateAfterError) {
                    ToastUtils.show("切换账号失败，请稍后重试")
                }
            }
        }.invokeOnCompletion {
            // Runs whether the coroutine returned early, completed, failed or was cancelled, so
            // the token held for this cookie is released once the switch ends.
            viewModel.releaseCookieToken()
        }
    }
}
