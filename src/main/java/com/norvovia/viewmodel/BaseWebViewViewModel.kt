/*
 * Backs the WebView and H5 pages: it holds their retry, pause, load and fallback flags and runs
 * the network steps behind them, such as cookie-based account switching, live-room binding,
 * matching scanned or deep links, loading push settings and fetching topic history. Results reach
 * the UI through lazily created SharedFlows (cookie, alert, subscribe, history) and through
 * toasts. Each async step records the user Triple, and often the current zbId and requestVersion,
 * before its request starts. It checks them again after every suspension and drops the result if
 * any of them changed or the activity is finishing. Scanned-link handling first stores weak
 * references through handleScanResult, then onScanQrcode runs checkMatchLink, resolveLiveRoomId
 * and bindRoomSuspend depending on the link type.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import appcontext.AppContextHolder
import app.home.ApiService
import common.EventBusHelper
import app.share.ToastUtils
import app.share.UserSession
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.MessageEvent
import com.vellevik.lib_base.bean.MsgSettingBean
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.AppPlayerTopicInfoBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.PushDialog
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.JPushNotificationUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.norvovia.R
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.ShareTokenLinkUtils
import com.norvovia.utils.TeenModeManager
import app.wxlogin.MessageDialog
import app.share.JsonUtils

/**
 * H5/WebView 场景共享的 ViewModel 逻辑：页面状态（retryCount/paused/loaded/sourceType/...）
 * 和业务流程（Cookie 切换账号、绑定直播间、匹配 h5 链接、解析 zbId、消息推送设置等）。
 */
class BaseWebViewViewModel : BaseViewModel() {

    // region 共享的页面状态
    private val logTag = "BaseWebViewViewModel"

    /**
     * Held privately with explicit getRetryCount and setRetryCount accessors, which resetRetry and
     * resetState use to put it back to 0.
     */
    private var retryCount = 0
    fun getRetryCount(): Int = retryCount

    var sourceType: String? = "1"
    var roomId: String? = null
    var streamUrl: String? = null
    var paused = false
    /**
     * The JvmName is needed because the property's generated setter would have the same JVM
     * signature, setLoaded(boolean), as the setLoaded(Boolean) function below. The same field is
     * returned by isRetrying.
     */
    @set:JvmName("updateLoaded") var loaded = false
    var lastUrl: String? = null
    // endregion

    // region Cookie 账号切换锁
    companion object {
        /**
         * Lock shared by every instance of this ViewModel, because it lives in the companion.
         * While it is non-null, no instance can start another cookie account switch. The object
         * identity of the token is the lock key.
         */
        private var cookieToken: Any? = null
    }

    /**
     * The token this instance acquired, so releaseCookieToken can free the lock only if this
     * instance is the one holding it.
     */
    private var pendingToken: Any? = null

    /**
     * 账号切换的入口点。已有切换在进行时，忽略新的切换请求。
     */
    fun onCookieReceived(cookieVal: String) {
        // A cleared ViewModel scope cannot launch the switch, so the method returns before taking
        // the lock and never leaves it held.
        if (!viewModelScope.isActive) return

        // A fresh object per call, so clearToken releases the lock only when the token it gets is
        // the same object, compared by identity.
        val token = Any()
        // Check and set under the class monitor, so two pages that receive cookies at the same
        // time cannot both win. The second returns at once, with no loading shown.
        synchronized(BaseWebViewViewModel::class.java) {
            if (cookieToken != null) return
            cookieToken = token
            pendingToken = token
        }
        showLoading()

        // Written by the coroutine and read in invokeOnCompletion. On success the lock is kept,
        // and it stays held until releaseCookieToken or clearToken is called with this token.
        var success = false
        val originUser = getCurrentUser()

        val job = viewModelScope.launch {
            success = CookieSwitchAccount(cookieVal, originUser)
        }
        // The completion handler runs on normal completion, on cancellation and on a thrown
        // exception. success stays false in the last two cases, so the lock is released in all of
        // them.
        job.invokeOnCompletion {
            // 切换未成功时释放锁
            if (!success) {
                clearToken(token)
            }
        }
    }

    /**
     * 释放当前持有的账号切换锁。
     */
    fun releaseCookieToken() {
        clearToken(pendingToken)
    }

    /**
     * A null or foreign token leaves cookieToken alone, so a stale call cannot release a lock that
     * another switch now holds. pendingToken is cleared only if it is the same object.
     */
    fun clearToken(token: Any?) {
        synchronized(BaseWebViewViewModel::class.java) {
            if (token != null && cookieToken === token) {
                cookieToken = null
            }
            if (pendingToken === token) {
                pendingToken = null
            }
        }
    }

    private suspend fun CookieSwitchAccount(
        cookieVal: String,
        originUser: Triple<String?, String?, Boolean?>,
    ): Boolean {
        val response = ApiService.checkCookie(hashMapOf("cookie" to cookieVal))
        // Hidden straight after the response, before the staleness checks, so the spinner is
        // cleared even when the result is thrown away.
        hideLoading()
        if (!coroutineContext.isActive) return false
        // Triple equality compares user id, token and login flag. If any of them changed during
        // the request, for example after a logout, the returned cookie is not applied.
        if (originUser != getCurrentUser()) return false
        val cookie = response.data
        if (!response.isSuccess() || cookie == null) {
            ToastUtils.showError(response.msg ?: "切换账号失败")
            return false
        }
        // The flow has no replay, so emit waits until current collectors take the cookie, and with
        // no collector the value is dropped. Returning true keeps the lock held.
        getCookieFlow().emit(cookie)
        return true
    }
    // endregion

    // region 当前用户
    fun getCurrentUser(): Triple<String, String, Boolean> =
        Triple(UserSession.getUserId(), UserSession.getToken(), UserSession.isLogin())
    // endregion

    // region 绑定直播间
    suspend fun bindRoomSuspend(
        fragment: Fragment,
        act: FragmentActivity,
        path: String,
        zbId: String,
        originZbId: String,
        originUser: Triple<String?, String?, Boolean?>,
    ) {
        // These checks run once before the try and again inside it, so a call that is already
        // stale returns without a toast.
        if (!coroutineContext.isActive) return
        if (act.isFinishing || act.isDestroyed) return
        if (originUser != getCurrentUser()) return
        if (zbId != LiveRoomsSwitchUtils.zbId) return
        // Only reached when zbId equals the current room id, so a blank value here means the
        // current room id itself is blank.
        if (zbId.isBlank()) {
            ToastUtils.showError("直播间ID为空，无法绑定")
            return
        }

        try {
            if (!coroutineContext.isActive) return
            if (act.isFinishing || act.isDestroyed) return
            if (originUser != getCurrentUser()) return
            if (zbId != LiveRoomsSwitchUtils.zbId) return

            val params = hashMapOf("path" to path, "zbId" to zbId)
            val response = ApiService.bindLivingevent(params)

            // Checked again after the bind request, because the user, the activity or the current
            // room may have changed while it was in flight.
            if (!coroutineContext.isActive) return
            if (act.isFinishing || act.isDestroyed) return
            if (originUser != getCurrentUser()) return
            if (zbId != LiveRoomsSwitchUtils.zbId) return

            if (!response.isSuccess()) {
                ToastUtils.show(response.msg)
                return
            }

            ToastUtils.show("绑定成功")
            // If the bound room is not the one the flow started from (originZbId), or the fragment
            // is detached, the result goes out as a MessageEvent through EventBusHelper instead of
            // on subscribeFlow.
            if (originZbId != zbId || !fragment.isAdded) {
                EventBusHelper.post(MessageEvent(655378, 0))
                return
            }
            getSubscribeFlow().emit(true)
        } catch (ce: CancellationException) {
            // Cancellation ends the method quietly, with no toast. Other exceptions show a network
            // toast only when all of the request's context is still current.
            return
        } catch (ex: Exception) {
            if (coroutineContext.isActive && originUser == getCurrentUser() && !act.isFinishing && !act.isDestroyed && zbId == LiveRoomsSwitchUtils.zbId) {
                ToastUtils.showError("网络异常，请稍后重试")
            }
        }
    }

    /**
     * Shows loading at once. The coroutine hides it after the request, and the blank-id branch
     * hides it itself.
     */
    fun bindLiveRoom(path: String, zbId: String? = null) {
        showLoading()
        val originUser = getCurrentUser()
        val originZbId = LiveRoomsSwitchUtils.zbId
        // A null or blank zbId argument falls back to the current room. For example,
        // bindLiveRoom(path, "") binds LiveRoomsSwitchUtils.zbId, and if that is blank as well the
        // method shows a toast and stops.
        val realZbId = zbId?.takeUnless { it.isBlank() } ?: LiveRoomsSwitchUtils.zbId
        if (realZbId.isBlank()) {
            hideLoading()
            ToastUtils.showError("直播间ID为空，无法绑定")
            return
        }
        viewModelScope.launch {
            BindZb(originUser, originZbId, realZbId, path)
        }
    }

    /**
     * 扫码绑定直播间
     */
    private suspend fun BindZb(
        originUser: Triple<String?, String?, Boolean?>,
        originZbId: String,
        realZBId: String,
        page: String,
    ) {
        try {
            if (!coroutineContext.isActive) return
            if (originUser != getCurrentUser()) return
            // Staleness is checked against the room that was current when bindLiveRoom was called,
            // not against realZBId. Switching rooms meanwhile drops the result.
            if (originZbId != LiveRoomsSwitchUtils.zbId) return

            val params = hashMapOf("path" to page, "zbId" to realZBId)
            val response = ApiService.bindLivingevent(params)
            // Hidden before the staleness checks, so loading clears even when the result is thrown
            // away.
            hideLoading()

            if (!coroutineContext.isActive) return
            if (originUser != getCurrentUser()) return
            if (originZbId != LiveRoomsSwitchUtils.zbId) return

            if (!response.isSuccess()) {
                ToastUtils.show(response.msg)
            } else {
                ToastUtils.show("绑定成功")
                // Subscribe status is only pushed when the bound room is the one on screen. For
                // example, binding "88" while room "12" is current shows the toast but emits
                // nothing.
                if (originZbId == realZBId) getSubscribeFlow().emit(true)
            }
        } catch (ce: CancellationException) {
            // Rethrown so the coroutine finishes as cancelled. bindRoomSuspend, by contrast,
            // returns.
            throw ce
        } catch (ex: Exception) {
            // Also hidden here, because an exception from bindLivingevent skips the hideLoading
            // call in the try.
            hideLoading()
            if (coroutineContext.isActive && originUser == getCurrentUser() && originZbId == LiveRoomsSwitchUtils.zbId) {
                ToastUtils.showError("网络异常，请稍后重试")
            }
        }
    }
    // endregion

    // region 匹配 h5 链接，返回可用的 zbId（或 null 表示时效失败）
    /**
     * 把 AppMatchLinkBean 解析出一个可用的 zbId：
     * - 优先用 bean.zbId；
     * - 其次用 paramGroup=="zbid" 时的 paramValue；
     * - 都没有时直接返回 LiveRoomsSwitchUtils 的当前 zbId；
     * 切换前用 requestVersion 校验时效（快速切换时旧请求直接丢弃）。
     */
    suspend fun resolveLiveRoomId(
        original: AppMatchLinkBean,
        originUser: Triple<String?, String?, Boolean?>,
        act: FragmentActivity,
        zbIdInit: String,
        requestVersionInit: Long,
    ): String? {
        // Five checks: coroutine active, same user, activity alive, same current room and same
        // requestVersion. Any mismatch returns null, which callers treat as no usable room.
        if (!coroutineContext.isActive) return null
        if (originUser != getCurrentUser()) return null
        if (act.isFinishing || act.isDestroyed) return null
        if (zbIdInit != LiveRoomsSwitchUtils.zbId) return null
        if (requestVersionInit != LiveRoomsSwitchUtils.requestVersion) return null

        // The value "0" counts the same as a blank value, so neither one triggers a switch.
        var zbId = original.zbId?.takeUnless { it.isBlank() || it == "0" }
        if (zbId == null) {
            // A param value is used only when its group is exactly "zbid". For example, zbId "0"
            // with paramGroup "zbid" and paramValue "123" resolves to "123".
            zbId = original.paramValue?.takeIf {
                original.paramGroup == "zbid" && !it.isBlank() && it != "0"
            }
            // With no room id in the bean, no switch happens and the current room id is returned,
            // so the link counts as matched.
            if (zbId == null) return LiveRoomsSwitchUtils.zbId
        }

        return try {
            // requestVersion is passed so doSwitch can relate this switch to the version captured
            // when the caller started.
            val switched = LiveRoomsSwitchUtils.doSwitch(zbId, requestVersion = requestVersionInit)
            if (!coroutineContext.isActive) return null
            // The switched room id is kept only if the user is unchanged, the activity is alive
            // and the id is now the current room. Otherwise the result is null.
            switched?.mShopSwitch?.id
                ?.takeIf { originUser == getCurrentUser() }
                ?.takeUnless { act.isFinishing || act.isDestroyed }
                ?.takeIf { it == LiveRoomsSwitchUtils.zbId }
        } catch (ce: CancellationException) {
            null
        } catch (ex: Exception) {
            if (coroutineContext.isActive && originUser == getCurrentUser() && !act.isFinishing && !act.isDestroyed) {
                ToastUtils.showError("切换直播间失败，请稍后重试")
            }
            null
        }
    }

    /**
     * h5 匹配后能否拿到可用的 zbId —— 时效/校验失败返回 false。
     */
    suspend fun checkMatchLink(
        original: AppMatchLinkBean,
        originUser: Triple<String?, String?, Boolean?>,
        act: FragmentActivity,
        zbId: String,
        requestVersion: Long,
    ): Boolean =
        resolveLiveRoomId(
            original,
            originUser,
            act,
            zbId,
            requestVersion,
        ) != null
    // endregion

    // region 消息推送设置
    fun getMsgSetting() {
        // Does not call showLoading itself, but hides loading when the response arrives, so it can
        // end a spinner that a caller started.
        viewModelScope.launch {
            val params = hashMapOf<String, String>()
            params["appid"] = "YOUR_APP_ID"
            val response = ApiService.getMsgSetting(params)

            hideLoading()
            if (response.isSuccess()) {
                val setting = response.data
                if (setting != null) {
                    UserSession.saveMsgSetting(setting)
                    //判断是否显示开播提醒弹窗
                    if (setting.liveStreamAlertEnable == "0" || setting.liveStreamAlertEnable == null) {
                        // A true value on alertFlow means the live-start reminder dialog should be
                        // shown. An alert setting of "0" or null always yields true.
                        getAlertFlow().emit(true)
                        return@launch
                    }
                    // true only if liveSubscribe has an entry for the current room with
                    // subscribeFlag "1". For example, an entry {zbId = current, flag "1"} gives
                    // false on the flow, and flag "0" gives true.
                    var isSubscribeZb = false
                    val zbId = LiveRoomsSwitchUtils.zbId
                    if (zbId != null) {
                        setting.liveSubscribe?.forEach {
                            if (it.zbId == zbId && it.subscribeFlag == "1") {
                                isSubscribeZb = true
                            }
                        }
                    }
                    getAlertFlow().emit(!isSubscribeZb)
                } else {
                    // A successful response with no data also asks for the reminder.
                    getAlertFlow().emit(true)
                }
            } else {
                // A failed response with no message fails silently.
                response.msg?.let { ToastUtils.showError(it) }
            }
        }
    }

    /**
     * The loading spinner shown here is hidden as soon as the coroutine starts, before the setting
     * is saved.
     */
    fun applyMsgSetting(msgSetting: MsgSettingBean?) {
        showLoading()
        viewModelScope.launch {
            hideLoading()
            saveMsgSetting(msgSetting)
        }
    }
    // endregion

    // region 历史话题
    fun getHistoryTopic(url: String) {
        showLoading()
        viewModelScope.launch {
            val response = ApiService.getHistoryTopic(hashMapOf("url" to url))
            hideLoading()
            val data = response.data
            // Data goes to historyFlow only when the response succeeded and carries a body.
            // Otherwise the server message, if any, is shown.
            if (response.isSuccess() && data != null) {
                getHistoryFlow().emit(data)
            } else {
                response.msg?.let { ToastUtils.showError(it) }
            }
        }
    }
    // endregion

    // region 复位状态
    fun resetState() {
        // fallbackLoaded is left as it is here, while resetRetry clears it along with the retry
        // count.
        retryCount = 0
        paused = false
        loaded = false
    }
    // endregion

    // region handleDeepLink——匹配 h5 链接并绑定直播间
    fun handleDeepLink(
        fragment: Fragment,
        url: String,
        region: String = "0",
    ) {
        // A detached fragment has no activity, so nothing happens.
        val act = fragment.activity ?: return
        // Version and room are captured before any work, so a room switch during the match request
        // makes the result stale.
        val requestVersion = LiveRoomsSwitchUtils.requestVersion
        val zbId = LiveRoomsSwitchUtils.zbId

        // 打开链接webView
        if (url.startsWith("vzantest://")) {
            val testUrl = url.replace("vzantest://", "https://")
            ToastUtils.show("打开链接：$testUrl")
            IntentUtils.startH5TopicLiveActivity(act, testUrl)
            return
        }
        if (url.startsWith("h5debug://")) {
            val testUrl = url.replace("h5debug://", "http://")
            ToastUtils.show("打开链接：$testUrl")
            IntentUtils.startH5TopicLiveActivity(act, testUrl)
            return
        }
        if (url.startsWith("h5debugs://")) {
            val testUrl = url.replace("h5debugs://", "https://")
            ToastUtils.show("打开链接：$testUrl")
            IntentUtils.startH5TopicLiveActivity(act, testUrl)
            return
        }

        // Loading is hidden after the match request. The early returns above never show it.
        showLoading()
        val originUser = getCurrentUser()
        // Runs in the activity's lifecycle scope, so the flow is cancelled when that activity is
        // destroyed.
        act.lifecycleScope.launch {
            // The last path segment is used as the numeric code. For example, ".../qr/12345" gives
            // 12345 and ".../qr/abc" gives 0. The same value becomes the bind path.
            val qrCode = url.substringAfterLast("/").toIntOrNull() ?: 0

            val matchLinkResult = ApiService.getMatchLink(qrCode, url, region)

            hideLoading()
            if (!coroutineContext.isActive) return@launch
            if (originUser != getCurrentUser()) return@launch
            if (act.isFinishing || act.isDestroyed) return@launch
            if (zbId != LiveRoomsSwitchUtils.zbId) return@launch
            if (requestVersion != LiveRoomsSwitchUtils.requestVersion) return@launch

            val matchLink = matchLinkResult.data
            if (!matchLinkResult.isSuccess() || matchLink == null) {
                ToastUtils.show(matchLinkResult.msg ?: "链接匹配失败!")
                return@launch
            }

            // May switch rooms through resolveLiveRoomId. A false result means the request went
            // stale or the switch failed.
            val matched = checkMatchLink(
                matchLink,
                originUser = originUser,
                act = act,
                zbId = zbId,
                requestVersion = requestVersion,
            )
            if (!matched) return@launch

            // zbId is read again here because checkMatchLink may have switched rooms. The captured
            // zbId goes in as originZbId, so bindRoomSuspend sends the event instead of the
            // subscribe flow when the two differ.
            bindRoomSuspend(
                fragment = fragment,
                act = act,
                path = qrCode.toString(),
                zbId = LiveRoomsSwitchUtils.zbId,
                originZbId = zbId,
                originUser = originUser,
            )
        }
    }
    // endregion

    // region 展示通知权限弹窗
    fun showPushDialog(
        activity: FragmentActivity,
    ) {
        PushDialog.newInstance(
            object : PushDialog.OnPushDialogListener {
                override fun onSure(msgSetting: MsgSettingBean?, isPushAuthorized: Boolean) {
                    // Push delivery is resumed if the JPush SDK reports it as stopped, before the
                    // permission result is handled.
                    if (JPushInterface.isPushStopped(AppContextHolder.getContext())) {
                        JPushInterface.resumePush(AppContextHolder.getContext())
                        viewModelScope.launch {
                            delay(1000)
                        }
                    }
                    // Without notification permission the setting is not saved. If the app's JPush
                    // channel is disabled, the system notification settings for that channel are
                    // opened instead.
                    if (!isPushAuthorized) {
                        if (!JPushNotificationUtils.isChannelEnabled()) {
                            JPushNotificationUtils.openNewMsgSystemNotification(
                                activity, JPushNotificationUtils.jPushChannelId
                            )
                        }
                        return
                    } else {
                        // Only the authorized path saves the dialog's setting.
                        applyMsgSetting(msgSetting)
                    }
                }

                override fun onCancel() {
                    super.onCancel()
                }
            }).show(activity.supportFragmentManager, "PushDialog")
    }
    // endregion

    // region setters
    fun setRetryCount(count: Int) {
        // Also called by resetRetry to put the count back to 0.
        retryCount = count
    }
    // endregion

    // region 事件流
    /** Lazy SharedFlow for cookie updates */
    private val cookieFlow: Lazy<MutableSharedFlow<CookieBean>> = lazy { createCookieFlow() }
    /**
     * Each flow is created on first access. With no replay and no buffer, a value emitted before
     * anyone collects is lost, so observers must subscribe before the calls that emit.
     */
    private fun createCookieFlow(): MutableSharedFlow<CookieBean> = MutableSharedFlow()
    fun getCookieFlow(): MutableSharedFlow<CookieBean> = cookieFlow.value

    /** Lazy SharedFlow for live stream alert */
    private val alertFlow: Lazy<MutableSharedFlow<Boolean>> = lazy { createAlertFlow() }
    private fun createAlertFlow(): MutableSharedFlow<Boolean> = MutableSharedFlow()
    fun getAlertFlow(): MutableSharedFlow<Boolean> = alertFlow.value

    /** Lazy SharedFlow for subscribe status */
    private val subscribeFlow: Lazy<MutableSharedFlow<Boolean>> = lazy { createSubscribeFlow() }
    private fun createSubscribeFlow(): MutableSharedFlow<Boolean> = MutableSharedFlow()
    fun getSubscribeFlow(): MutableSharedFlow<Boolean> = subscribeFlow.value

    /** Lazy SharedFlow for topic data updates */
    private val topicFlow: Lazy<MutableSharedFlow<AppPlayerTopicInfoBean>> = lazy { createTopicFlow() }
    private fun createTopicFlow(): MutableSharedFlow<AppPlayerTopicInfoBean> = MutableSharedFlow()
    fun getTopicFlow(): MutableSharedFlow<AppPlayerTopicInfoBean> = topicFlow.value

    /** Lazy SharedFlow for history topic */
    private val historyFlow: Lazy<MutableSharedFlow<HistoryTopicBean>> = lazy { createHistoryFlow() }
    private fun createHistoryFlow(): MutableSharedFlow<HistoryTopicBean> = MutableSharedFlow()
    fun getHistoryFlow(): MutableSharedFlow<HistoryTopicBean> = historyFlow.value
    // endregion

    // region 页面状态（BaseTbsWebViewFragment）
    var url: String? = null
    var agentEncryId: String? = null
    private var originalUrl: String? = null
    private var fallbackLoaded = false

    fun setOriginalUrl(url: String?) {
        originalUrl = url
    }

    /**
     * Writes the same loaded field that isRetrying reads and that resetState clears.
     */
    fun setLoaded(retrying: Boolean) {
        loaded = retrying
    }

    fun isRetrying(): Boolean = loaded

    fun isFallbackLoaded(): Boolean = fallbackLoaded

    fun setFallbackLoaded(loaded: Boolean) {
        fallbackLoaded = loaded
    }

    /**
     * Leaves loaded unchanged, unlike resetState.
     */
    fun resetRetry() {
        setRetryCount(0)
        fallbackLoaded = false
    }

    fun logTag(): String = logTag
    // endregion

    // region 扫码
    private var activityRef = WeakReference<FragmentActivity>(null)
    /**
     * Weak references, so the ViewModel does not keep a finished screen alive between
     * handleScanResult and the end of the scan request.
     */
    private var fragmentRef = WeakReference<Fragment>(null)

    /**
     * Must run before onScanQrcode, which reads these references and returns early if the activity
     * has been collected.
     */
    fun handleScanResult(fragment: Fragment, link: String) {
        activityRef = WeakReference(fragment.activity)
        fragmentRef = WeakReference(fragment)
        showLoading()
        onScanQrcode(link)
    }

    /**
     * Called from the finally block, so loading is hidden after every outcome of the launched scan
     * job.
     */
    private fun onScanFinished() = hideLoading()

    private fun getLocation(): String = "0"
    // endregion

        fun onScanQrcode(link: String? = "") {
            // A null or blank link returns here, before any request.
            if (link.isNullOrBlank()) return

            // Room, region and requestVersion are captured before the request, and the
            // post-response check compares them with the current values.
            val zbId = LiveRoomsSwitchUtils.getZBId()

            getCurrentUser()?.let { user ->
                val activity = activityRef.get() ?: return
                val region = getLocation()
                val fragment = fragmentRef.get()
                val requestVersion = LiveRoomsSwitchUtils.requestVersion

                // Launched on the scanning activity's lifecycle scope, so leaving that screen
                // cancels the match and anything that follows it.
                activity.lifecycleScope.launch {
                    try {
                        val params: HashMap<String, String> = hashMapOf(
                            "zbid" to zbId,
                            "link" to ShareTokenLinkUtils.format(link),
                            "region" to region
                        )
                        // The link is passed through ShareTokenLinkUtils.format before it is sent
                        // with the room id and the region.
                        val response = ApiService.postMatchLink(params)

                        // 再次校验状态，防止网络请求期间用户退出了 Activity 或切换了直播间
                        if (!isActive || activity.isFinishing || activity.isDestroyed ||
                            user != getCurrentUser() || zbId != LiveRoomsSwitchUtils.getZBId() || requestVersion != LiveRoomsSwitchUtils.requestVersion) {
                            // Any change in user, room or request version, or a closing activity,
                            // drops the response without a toast. loading is still hidden in
                            // finally.
                            return@launch
                        }

                        // The log upload has its own try, so a failure while serializing or
                        // uploading cannot stop the link from being handled.
                        try {
                            LogUploadInfoUtils.uploadInfo(
                                7007, "0", 0L, "&event=onAppMatchLink扫码&" +
                                        "json=${JsonUtils.toJson(response)}&" +
                                        "url=$link"
                            )
                        } catch (e: Exception) {
                        }

                        if (response.isSuccess) {
                            val bean: AppMatchLinkBean? = response.dataObj
                            if (bean == null) {
                                ToastUtils.show("dataObj为null")
                                return@launch
                            }

                            // A null link becomes "", so each branch below always gets a String.
                            val finalLink = bean.link ?: ""
                            // Every branch except the cross-room dialogs in "3" and "4" first runs
                            // checkMatchLink, which may switch rooms, and goes on only if it
                            // returns true.
                            when (bean.linkType) {
                                "0" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        IntentUtils.startH5TopicLiveActivity(
                                            activity,
                                            finalLink,
                                            LiveRoomsSwitchUtils.isNativeHome()
                                        )
                                    }
                                }

                                "1" -> {
                                    // Type "1" is blocked completely while teen mode is on, before
                                    // any room check.
                                    if (TeenModeManager.isOpen()) {
                                        ToastUtils.show("当前处于青少年模式下，请勿查看敏感内容")
                                    } else {
                                        if (checkMatchLink(
                                                bean,
                                                user,
                                                activity,
                                                zbId,
                                                requestVersion
                                            )
                                        ) {
                                            IntentUtils.startH5TopicLiveActivity(
                                                activity,
                                                finalLink,
                                                LiveRoomsSwitchUtils.isNativeHome()
                                            )
                                        }
                                    }
                                }

                                "2" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        var suffix =
                                            if (finalLink.contains("?")) "&uid=" + UserSession.uid else "?uid=" + UserSession.uid
                                        IntentUtils.startAgentActivity(
                                            activity,
                                            finalLink + suffix, UserSession.uid
                                        )
                                    }
                                }

                                "3" -> {
                                    // A code from another room (isDifferentZb "1") only shows a
                                    // confirm dialog here, and any binding runs later in the
                                    // onConfirm callback.
                                    val attr = bean.linkAttr
                                    // 拦截：跨直播间
                                    if (attr?.isDifferentZb == "1") {
                                        MessageDialog.showStyledDialog(
                                            activity,
                                            "识别到 ${attr.zbName} 直播间代理码",
                                            "您扫描的二维码属于 ${attr.zbName} 直播间，继续操作将为您绑定改代理并切换至该直播间。",
                                            "绑定并跳转",
                                            "取消",
                                            R.color.checkout_confirm_bg_color,
                                            R.color.checkout_cancel_bg_color,
                                            onConfirm = {
                                                activity.lifecycleScope.launch {
                                                    // Gets the captured user, room and version, so it
                                                    // works with the same staleness inputs. A collected
                                                    // fragment ends the confirm coroutine before it is
                                                    // built.
                                                    ResolveMatchLink(
                                                        this@BaseWebViewViewModel,
                                                        bean,
                                                        user,
                                                        activity,
                                                        zbId,
                                                        requestVersion,
                                                        fragment ?: return@launch,
                                                        finalLink
                                                    ).run()
                                                }
                                            },
                                            onCancel = {})
                                        // Ends this job. The dialog outlives it, so finally hides
                                        // loading while the dialog is still showing.
                                        return@launch
                                    }

                                    // A null result ends handling without a bind. The resolved id
                                    // becomes the bind target, and the captured zbId is the
                                    // origin.
                                    val resolvedLiveRoomId = resolveLiveRoomId(
                                        bean,
                                        user,
                                        activity,
                                        zbId,
                                        requestVersion
                                    ) ?: return@launch

                                    // For this type the bind path is the link itself, not a
                                    // numeric code as in handleDeepLink.
                                    bindRoomSuspend(
                                        fragment ?: return@launch,
                                        activity,
                                        finalLink,
                                        resolvedLiveRoomId,
                                        zbId,
                                        user
                                    )
                                }

                                "4" -> {
                                    val attr = bean.linkAttr
                                    // 拦截：跨直播间
                                    if (attr?.isDifferentZb == "1") {
                                        MessageDialog.showStyledDialog(
                                            activity,
                                            "识别到 ${attr.zbName} 直播间代理码",
                                            "您扫描的二维码属于 ${attr.zbName} 直播间，继续操作将为您绑定改代理并切换至该直播间。",
                                            "绑定并跳转",
                                            "取消",
                                            R.color.checkout_confirm_bg_color,
                                            R.color.checkout_cancel_bg_color,
                                            onConfirm = {
                                                activity.lifecycleScope.launch {
                                                    // Gets the same captured context as type "3",
                                                    // without the fragment, and is run with the confirm
                                                    // coroutine's scope.
                                                    OpenMatchLink(
                                                        this@BaseWebViewViewModel,
                                                        bean,
                                                        user,
                                                        activity,
                                                        zbId,
                                                        requestVersion,
                                                        finalLink
                                                    ).run(this)
                                                }
                                            },
                                            onCancel = {})
                                        return@launch
                                    }

                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        // Unlike type "2", the link opens as it is and the uid is
                                        // passed only as a separate argument.
                                        IntentUtils.startAgentActivity(
                                            activity,
                                            finalLink, UserSession.uid
                                        )
                                    }
                                }

                                "5" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        IntentUtils.startH5TopicLiveActivity(
                                            activity,
                                            finalLink,
                                            LiveRoomsSwitchUtils.isNativeHome()
                                        )
                                    }
                                }

                                "6" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        // Type "6" passes the session token, where types "2" and
                                        // "4" pass the uid.
                                        IntentUtils.startAgentActivity(
                                            activity,
                                            finalLink, UserSession.token
                                        )
                                    }
                                }

                                else -> {
                                    // Unknown types open the H5 page without the native-home flag
                                    // that types "0", "1" and "5" pass.
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        IntentUtils.startH5TopicLiveActivity(
                                            activity,
                                            finalLink
                                        )
                                    }
                                }
                            }
                        } else {
                            // A failed match shows the server message, or a generic one when the
                            // message is null.
                            response.msg?.let { ToastUtils.show(it) } ?: ToastUtils.show("接口异常")
                        }
                    } catch (e: CancellationException) {
                        // 协程被取消时不做提示
                    } catch (e: Exception) {
                        // 捕获其他网络或数据解析异常，进行安全提示
                        if (isActive && user == getCurrentUser() && !activity.isFinishing && !activity.isDestroyed && zbId == LiveRoomsSwitchUtils.getZBId()) {
                            // The network toast is shown only if the job is active, the user and
                            // room are unchanged and the activity is alive. Unlike the
                            // post-response check, requestVersion is not compared here.
                            ToastUtils.show("网络异常，请稍后重试")
                        }
                    } finally {
                        // Runs on success, failure, cancellation and every return@launch inside
                        // the try.
                        onScanFinished()
                    }
                }
            }
        }
}

/**
 * Saves the setting, then applies the same alert decision as getMsgSetting to the given bean. A
 * null bean returns without saving or emitting.
 */
private suspend fun BaseWebViewViewModel.SaveMsgSetting(settingBean: MsgSettingBean?) {
    if (settingBean == null) return
    UserSession.saveMsgSetting(settingBean)
    //判断是否显示开播提醒弹窗
    if (settingBean.liveStreamAlertEnable == "0" || settingBean.liveStreamAlertEnable == null) {
        // Alert disabled or unset means true on alertFlow, the reminder request, with no
        // subscription check.
        getAlertFlow().emit(true)
        return
    }
    // For example, enabled alerts with a "1" subscription for the current room emit false. No
    // matching entry emits true.
    var isSubscribeZb = false
    val zbId = LiveRoomsSwitchUtils.zbId
    if (zbId != null) {
        settingBean.liveSubscribe?.forEach {
            if (it.zbId == zbId && it.subscribeFlag == "1") {
                isSubscribeZb = true
            }
        }
    }
    getAlertFlow().emit(!isSubscribeZb)
}

/**
 * Each of these top-level helpers forwards unchanged to the model method of the same name, taking
 * the non-null user Triple that getCurrentUser returns.
 */
internal suspend fun checkMatchLinkHelper(
    model: BaseWebViewViewModel, bean: AppMatchLinkBean, originUser: Triple<String, String, Boolean>,
    activity: FragmentActivity, zbId: String, requestVersion: Long,
): Boolean = model.checkMatchLink(bean, originUser, activity, zbId, requestVersion)

internal suspend fun resolveLiveRoomIdHelper(
    model: BaseWebViewViewModel, bean: AppMatchLinkBean, originUser: Triple<String, String, Boolean>,
    activity: FragmentActivity, zbId: String, requestVersion: Long,
): String? = model.resolveLiveRoomId(bean, originUser, activity, zbId, requestVersion)

internal suspend fun bindRoomSuspendHelper(
    model: BaseWebViewViewModel, fragment: Fragment, activity: FragmentActivity, link: String,
    resolvedZbId: String, zbId: String, originUser: Triple<String, String, Boolean>,
) = model.bindRoomSuspend(fragment, activity, link, resolvedZbId, zbId, originUser)
