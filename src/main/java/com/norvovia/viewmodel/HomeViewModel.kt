/*
 * Home-screen ViewModel that runs the home page's network requests and subscription flows, and
 * publishes their results through shared and state flows that the screen collects. A single
 * `requestJob` slot holds the latest room or topic request; `playLiveUrl`, `checkAuthAndRun` and
 * `refreshRoomState` each cancel the previous job before launching a new one. `stateTriple`
 * records the session (user id, token, audit flag) as it was at the last such request, and
 * `refreshRoomState` compares it with the live session to decide whether a reload is needed.
 * Subscription work goes from `fetchBroadcastReminderSwitch` to `loadMsgSetting` and then to
 * `submitMsgSetting`, or from the dialogs to subscribe and unsubscribe helpers. Helpers that run
 * inside a host Activity's `lifecycleScope` are cancelled when that Activity is destroyed.
 */
package com.norvovia.viewmodel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.LiveSubscribeBean
import com.vellevik.lib_base.bean.MsgSettingBean
import com.norvovia.bean.ApplyWindowInsetsBean
import com.norvovia.bean.BusinessManagerInfoBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.bean.JdtAreaBean
import com.norvovia.bean.JdtCategoryBean
import com.norvovia.bean.JdtShopLinkBean
import com.norvovia.bean.recordsBean
import com.norvovia.dialog.PushDialog
import com.norvovia.utils.JPushNotificationUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import app.home.ApiService
import app.mine.HomeTopicSubscriptionResult
import app.mine.SubscribeStatus
import app.wxlogin.MessageDialog
import app.share.Logger
import app.share.SpUtils
import app.share.ToastUtils
import app.share.UserSession
import appcontext.AppContextHolder
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 首页 ViewModel。
 *
 * 与宿主页面相关的请求（[playLiveUrl] / [checkAuthAndRun]）绑定宿主 Activity 的 `lifecycleScope`，
 * 其余请求使用 `viewModelScope`。
 */
class HomeViewModel : BaseViewModel() {

    /**
     * Only one room or topic request is tracked at a time; `isRequestRunning` reports on it, and
     * `refreshRoomInfo` and `loadClusterRooms` run outside it.
     */
    private var requestJob: Job? = null

    @get:JvmName("pendingUriValue")
    @set:JvmName("pendingUriValue")
    var pendingUri: Uri? = null

    var homeLoaded: Boolean = false

    var topicLoaded: Boolean = false

    var pushChecked: Boolean = false

    var dialogShown: Boolean = false

    /** 上次请求时的会话状态快照，状态变化时需要重新请求 */
    private var stateTriple: Triple<String, String, Boolean> = createStateTriple()

    /**
     * `stateTriple` is declared above this block, so it already holds a snapshot if a collector
     * calls `refreshRoomState`.
     */
    init {
        viewModelScope.launch {
            UserSession.userChangedFlow().collect { refreshRoomState() }
        }
        viewModelScope.launch {
            // 审核开关变化时同步刷新
            LiveRoomsSwitchUtils.getMAuditVersionFlow().collect { refreshRoomState() }
        }
    }

    var currentTag: String? = ""

    var pendingUrl: String? = ""

    var pendingTitle: String? = ""

    var pendingRoomId: String? = ""

    /**
     * These flows have no replay, so a value emitted while nothing collects is not kept for later
     * collectors.
     */
    val subscribeStatusFlow by lazy { MutableSharedFlow<Boolean>() }

    val historyTopicsFlow by lazy { MutableSharedFlow<List<HistoryTopicBean>>() }

    val historyTopicsStateFlow by lazy { MutableSharedFlow<List<HistoryTopicBean>>() }

    val keywordFlow by lazy { MutableSharedFlow<String>() }

    val currentTopicFlow by lazy { MutableSharedFlow<HistoryTopicBean>() }

    val applyInsetsFlow by lazy { MutableSharedFlow<ApplyWindowInsetsBean>() }

    val recordsFlow by lazy { MutableSharedFlow<List<recordsBean>>() }

    /** Jdt 分类列表 */
    val jdtCategoryFlow by lazy { MutableSharedFlow<List<JdtCategoryBean>>() }

    /** Jdt 地区列表 */
    val jdtAreaFlow by lazy { MutableSharedFlow<List<JdtAreaBean>>() }

    /**
     * Default filter values that `loadHomePage` falls back to when the caller passes none.
     */
    var homeCategoryId: Int = -100

    var homeProvinceCode: Int = -100

    var flagEnabled: Boolean = UserSession.isFlagEnabled()

    /** Jdt 店铺链接 */
    val jdtShopLinkFlow by lazy { MutableStateFlow<JdtShopLinkBean?>(null) }

    /** BusinessManagerInfo 数据 */
    val businessManagerFlow by lazy { MutableStateFlow<BusinessManagerInfoBean?>(BusinessManagerInfoBean("1")) }

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; returned by `getRoomRefreshInterval`.
     */
    val oneDayMillis: Long = 86400000L

    var tabIndex: Int = 1

    /**
     * Read fresh from `UserSession` on each call; two triples are equal only when user id, token
     * and audit flag all match.
     */
    fun createStateTriple(): Triple<String, String, Boolean> = Triple(
        UserSession.getUserId(),
        UserSession.getToken(),
        UserSession.isAuditActive()
    )

    // ═══════════════════════════════════════════════════════════════
    //  公共 API
    // ═══════════════════════════════════════════════════════════════

    /**
     * 检查服务器端的广播提醒开关。
     *
     * 开关开启（appBroadcastReminderSwitch==true）时调用 [loadMsgSetting] 检查订阅状态；
     * 请求失败时提示错误信息。
     */
    fun fetchBroadcastReminderSwitch() {
        // `hideLoading` runs on success and on failure, and this method itself never calls
        // `showLoading`.
        viewModelScope.launch {
            val params = hashMapOf<String, String>()
            LiveRoomsSwitchUtils.getZBId()?.let { params["zbid"] = it }
            val resp = ApiService.getBroadcastSwitch(params)
            hideLoading()
            if (resp.isSuccess()) {
                val bean = resp.dataBean
                // A null body or a switch that is not true ends the chain quietly, with no
                // message.
                if (bean?.appBroadcastReminderSwitch == true) {
                    loadMsgSetting()
                }
            } else {
                resp.msg?.let { ToastUtils.showToast(it) }
            }
        }
    }

    fun submitMsgSetting(
        push: MsgSettingBean?,
        function: ((HomeTopicSubscriptionResult) -> Unit)? = null,
        successStatus: SubscribeStatus = SubscribeStatus.SUBSCRIBED,
        showResult: Boolean = true
    ) {
        // A null setting is reported as FAILED through the callback, and no loading indicator is
        // shown.
        if (push == null) {
            function?.invoke(
                HomeTopicSubscriptionResult(
                    SubscribeStatus.FAILED,
                    message = "订阅设置为空"
                )
            )
            return
        }
        showLoading()
        viewModelScope.launch { saveMsgSetting(push, this@HomeViewModel, function, successStatus, showResult) }
    }

    /** 加载 Jdt 地区列表 */
    fun fetchJdtAreaList() {
        viewModelScope.launch {
            ApiService.getJdtAreas().let { resp ->
                // 成功/失败路径都会发出一次
                if (resp.isSuccess()) {
                    jdtAreaFlow.emit(resp.dataBean ?: emptyList())
                } else {
                    jdtAreaFlow.emit(emptyList())
                    resp.msg?.let { ToastUtils.showToast(it) }
                }
            }
        }
    }

    /** 加载 Jdt 分类列表 */
    fun fetchJdtCategoryList() {
        viewModelScope.launch {
            ApiService.getJdtCategories().let { resp ->
                // 成功/失败路径都会发出一次
                if (resp.isSuccess()) {
                    jdtCategoryFlow.emit(resp.dataBean ?: emptyList())
                } else {
                    jdtCategoryFlow.emit(emptyList())
                    resp.msg?.let { ToastUtils.showToast(it) }
                }
            }
        }
    }

    /**
     * Omitted filters take the stored `homeCategoryId` and `homeProvinceCode`.
     */
    fun loadHomePage(
        pageIndex: String,
        categoryId: Int = homeCategoryId,
        provinceCode: Int = homeProvinceCode
    ) {
        showLoading()
        viewModelScope.launch { loadProjectListCoroutine(pageIndex, categoryId, provinceCode, this@HomeViewModel) }
    }

    /** 加载 Jdt 店铺链接 */
    fun fetchJdtShopLink() {
        viewModelScope.launch {
            ApiService.getJdtShopLink().let { resp ->
                if (resp.isok != true) {
                    resp.msg?.let { ToastUtils.showToast(it) }
                } else {
                    jdtShopLinkFlow.emit(resp.dataBean)
                }
            }
        }
    }

    fun showUnsubscribeDialog(
        activity: FragmentActivity,
        roomKey: String,
        function: (HomeTopicSubscriptionResult) -> Unit
    ) {
        // The first button's action reports the room as still SUBSCRIBED; the second runs
        // `unsubscribeLive` for this room.
        MessageDialog.showMessageDialog(activity, "提示",
            "是否要取消接收当前直播间的通知栏推送？", "订阅", "取消订阅",
            { function(HomeTopicSubscriptionResult(SubscribeStatus.SUBSCRIBED, true)) },
            { unsubscribeLive(roomKey, function) })
    }

    /** 订阅历史话题列表 */
    fun loadTopicHistoryList(page: Int, limit: Int) {
        // The loading indicator appears only for the first page, so loading later pages does not
        // cover the list.
        if (page == 1) showLoading()
        viewModelScope.launch { loadTopicHistoryCoroutine(page, limit, this@HomeViewModel) }
    }

    fun showPushDialog(
        activity: FragmentActivity,
        roomKey: String? = null,
        function: ((HomeTopicSubscriptionResult) -> Unit)? = null
    ) {
        PushDialog.newInstance(object : PushDialog.ResultListener {
            override fun onResult(push: MsgSettingBean?, notificationEnabled: Boolean) {
                // If the push service is stopped, it is resumed first so that a later tag update
                // can reach it.
                if (JPushInterface.isPushStopped(AppContextHolder.getContext())) {
                    JPushInterface.resumePush(AppContextHolder.getContext())
                    viewModelScope.launch { resumePushDelay() }
                }

                // With notifications off, nothing is submitted; the channel settings open only
                // when the channel is disabled, and the caller gets SUBMITTED with a prompt.
                if (!notificationEnabled) {
                    // 请求通知栏权限
                    if (!JPushNotificationUtils.isChannelEnabled()) {
                        JPushNotificationUtils.openNewMsgSystemNotification(
                            activity,
                            JPushNotificationUtils.getJPushChannelId()
                        )
                    }
                    function?.invoke(
                        HomeTopicSubscriptionResult(
                            SubscribeStatus.SUBMITTED,
                            message = "请在系统设置中开启通知权限"
                        )
                    )
                } else {
                    submitMsgSetting(push, function)
                }
            }

            // Closing the dialog without a choice reports CANCELLED; `function` is optional, so
            // this may do nothing.
            override fun onCancel() {
                function?.invoke(HomeTopicSubscriptionResult(SubscribeStatus.CANCELLED))
            }
        }, roomKey).show(activity.supportFragmentManager, "PushDialog")
    }

    fun loadMsgSetting() {
        viewModelScope.launch {
            val params = hashMapOf<String, String>()
            params["appid"] = "YOUR_APP_ID"
            val resp = ApiService.getMsgSetting(params)
            hideLoading()
            if (resp.isSuccess()) {
                val bean = resp.data
                if (bean != null) {
                    UserSession.saveMsgSetting(bean)
                    var hasSubscribe = false
                    // Three cases: alerts off (a value of "0" or null) clears all push tags and
                    // emits true; an empty subscription list is patched; otherwise the current
                    // room's entry is checked.
                    if (bean.liveStreamAlertEnable == "0" || bean.liveStreamAlertEnable == null) {
                        JPushInterface.cleanTags(AppContextHolder.getContext(), 1)
                        subscribeStatusFlow.emit(true)
                    } else if (bean.liveSubscribe == null || bean.liveSubscribe.isNullOrEmpty()) {
                        // 旧数据没有订阅列表时，补上当前直播间的订阅
                        Logger.log("==========兼容星河旧数据=======")
                        // The legacy patch needs a known zbId; without one nothing is emitted.
                        LiveRoomsSwitchUtils.getZBId()?.let { zbId ->
                            val tags = HashSet<String>().apply { add(zbId) }
                            // The tag set holds only the current room id, so the tags become
                            // exactly {zbId}.
                            JPushInterface.setTags(AppContextHolder.getContext(), 1, tags)
                            if (bean.liveSubscribe == null) {
                                bean.liveSubscribe = ArrayList()
                            }
                            bean.liveSubscribe?.add(LiveSubscribeBean("1", zbId))
                            // The patched bean is saved with no callback; `submitMsgSetting` shows
                            // loading, and the default status and `showResult` apply.
                            submitMsgSetting(bean, null)
                        }
                    } else {
                        LiveRoomsSwitchUtils.getZBId()?.let { zbId ->
                            bean.liveSubscribe?.forEach {
                                // Example: with zbId "42", an entry (zbId "42", flag "1") sets
                                // `hasSubscribe`; an entry with flag "0" or another id does not.
                                if (it.zbId == zbId && it.subscribeFlag == "1") {
                                    hasSubscribe = true
                                }
                            }
                        }
                        JPushNotificationUtils.setTags(false)
                        // True is emitted when the room is not subscribed or the notification
                        // channel is off; nothing is emitted when both are fine.
                        if (!hasSubscribe) subscribeStatusFlow.emit(true)
                        else if (!JPushNotificationUtils.isChannelEnabled()) {
                            subscribeStatusFlow.emit(true)
                        }
                    }
                } else subscribeStatusFlow.emit(true)
            } else resp.msg?.let { ToastUtils.showToast(it) }
        }
    }

    fun playLiveUrl(url: String, approval: Int, zbId: String? = null, host: FragmentActivity) {
        // No request starts for an Activity that is going away, so its `lifecycleScope` is never
        // used after destroy.
        if (host.isFinishing || host.isDestroyed) return
        requestJob?.cancel()
        // The session snapshot, room id and request version are all captured before the launch, so
        // the loader works with the values from the time of the call.
        val snapshot = createStateTriple()
        val roomId = LiveRoomsSwitchUtils.getZBId()
        val version = LiveRoomsSwitchUtils.getRequestVersion()
        // Storing the snapshot here keeps `refreshRoomState` from treating this request's own
        // session as a change.
        stateTriple = snapshot

        showLoading()
        // Because the job belongs to the host's lifecycle, it ends with the Activity as well as on
        // `cancelRequest`.
        requestJob = host.lifecycleScope.launch {
            loadTopicInfoCoroutine(url, snapshot, this@HomeViewModel, roomId, version, approval, zbId, host)
        }
    }

    fun loadTopicPage(page: Int, limit: Int) {
        if (page == 1) showLoading()
        viewModelScope.launch { topicHistoryFetch(page, limit, this@HomeViewModel) }
    }

    fun syncEncryId() {
        showLoading()
        viewModelScope.launch {
            // A missing stored value is sent as an empty string.
            val params = hashMapOf<String, String>(
                "cookieVal" to SpUtils.getString("vz_encryid", "")
            )
            ApiService.syncEncryId(params).let {
                hideLoading()
                // Synced is true only when the call succeeds and `dataObj` is exactly true; a null
                // or false payload and any failure both record false.
                if (it.isSuccess()) UserSession.setEncryIdSynced(it.dataObj == true)
                else UserSession.setEncryIdSynced(false)
            }
        }
    }

    fun isRequestRunning(): Boolean = requestJob?.isActive == true

    /** 加载 BusinessManagerInfo，失败时发出默认值 */
    fun fetchBusinessManagerInfo() {
        viewModelScope.launch {
            ApiService.getBusinessManagerInfo().let { resp ->
                if (resp.isok != true) {
                    resp.msg?.let { ToastUtils.showToast(it) }
                    businessManagerFlow.emit(BusinessManagerInfoBean("1"))
                } else {
                    businessManagerFlow.emit(resp.dataBean)
                }
            }
        }
    }

    fun checkAuthAndRun(zbId: String?, host: FragmentActivity, action: () -> Unit) {
        if (host.isFinishing || host.isDestroyed) return
        // When logged out the method returns before touching `requestJob`, so a running request
        // keeps going.
        if (!UserSession.isLogin()) return
        requestJob?.cancel()
        val snapshot = createStateTriple()
        stateTriple = snapshot
        // Blankness is worked out once here and passed on, so the launched helper receives a flag
        // rather than re-checking the id.
        val blankId = zbId.isNullOrBlank()
        requestJob = host.lifecycleScope.launch {
            roomSwitchOpen(blankId, host, zbId, snapshot, this@HomeViewModel, action)
        }
    }

    fun cancelRequest() {
        requestJob?.cancel()
    }

    fun refreshRoomState() {
        val snapshot = createStateTriple()
        // An unchanged session (same user, token and audit flag) causes no cancel and no request.
        if (snapshot == stateTriple) return
        // Only a flip of the audit flag counts as a room change; a new token alone reloads without
        // clearing.
        val zbChanged = snapshot.third != stateTriple.third
        // The snapshot and the cancel happen before the login check, so signing out still stops
        // the current request and records the new state.
        stateTriple = snapshot
        requestJob?.cancel()
        if (!UserSession.isLogin()) return
        // With audit active the id is always "0". Otherwise the current zbId is used, falling back
        // to "0" when it is blank.
        val roomId = if (snapshot.third) "0"
        else LiveRoomsSwitchUtils.getZBId().takeIf { it.isNotBlank() } ?: "0"
        // The room id is read before `clear`, so an audit flag that turns off still uses the zbId
        // stored beforehand.
        if (zbChanged) LiveRoomsSwitchUtils.clear()
        requestJob = viewModelScope.launch { refreshLiveRoom(roomId) }
    }

    /** 取消订阅 */
    fun unsubscribeLive(roomId: String?, function: (HomeTopicSubscriptionResult) -> Unit) {
        // A null room id is passed on as-is and turned into an empty string in the private helper
        // below.
        viewModelScope.launch { cancelTopicSubscription(function, this@HomeViewModel, roomId) }
    }

    /**
     * 已订阅时弹出取消订阅确认框，否则发起订阅
     */
    fun requestSubscription(activity: FragmentActivity, zbId: String, subscribe: Boolean,
                            callback: (HomeTopicSubscriptionResult) -> Unit) {
        // A blank id fails at once, before any dialog or request.
        if (zbId.isBlank()) {
            callback(HomeTopicSubscriptionResult(SubscribeStatus.FAILED, message = "缺少直播间 ID"))
            return
        }
        // `subscribe` true means the room is already subscribed, so the user must confirm before
        // it is cancelled.
        if (subscribe) {
            showUnsubscribeDialog(activity, zbId, callback)
        } else {
            viewModelScope.launch {
                requestTopicSubscription(callback, this@HomeViewModel, activity, zbId)
            }
        }
    }
    // ═══════════════════════════════════════════════════════════════
    //  Members the home screen and its pages call
    // ═══════════════════════════════════════════════════════════════

    /** Set when the app was opened by an external H5 link. */
    var externalOpen: Boolean = false

    /**
     * One buffered slot lets `tryEmit` succeed without suspending; while a signal is still
     * waiting, further `tryEmit` calls return false and are dropped.
     */
    private val roomRefreshFlow = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    fun getWindowInsetsFlow(): MutableSharedFlow<ApplyWindowInsetsBean> = applyInsetsFlow

    fun getHistoryTopicFlow(): MutableSharedFlow<HistoryTopicBean> = currentTopicFlow

    fun getPendingUri(): Uri? = pendingUri

    fun setPendingUri(uri: Uri?) {
        pendingUri = uri
    }

    fun markExternalOpen() {
        externalOpen = true
    }

    /** Asks the home screen to check whether the current room is due for a refresh. */
    fun notifyRoomRefresh() {
        // Non-suspending, so it can be called from any thread or callback; repeated calls merge
        // into the one buffered signal.
        roomRefreshFlow.tryEmit(true)
    }

    fun getRoomRefreshFlow(): Flow<Boolean> = roomRefreshFlow

    fun getRoomRefreshInterval(): Long = oneDayMillis

    fun refreshRoomInfo(activity: FragmentActivity) {
        if (activity.isFinishing || activity.isDestroyed) return
        // A blank room id falls back to "0"; this refresh does not cancel or replace `requestJob`.
        val roomId = LiveRoomsSwitchUtils.getZBId().takeIf { it.isNotBlank() } ?: "0"
        viewModelScope.launch { refreshLiveRoom(roomId) }
    }

    fun loadClusterRooms() {
        viewModelScope.launch { refreshLiveRoom("0") }
    }

    /**
     * Same check as `isRequestRunning`: true only while the tracked job is active.
     */
    fun isSwitchingRoom(): Boolean = isRequestRunning()

    fun openTopic(url: String, approval: Int, zbId: String?, host: FragmentActivity) =
        playLiveUrl(url, approval, zbId, host)

    /** The first-load work of the home screen, once consent is given and a user is signed in. */
    fun loadHomeData() {
        // Runs once per ViewModel, and only after the guide is finished and a user is logged in;
        // `homeLoaded` is set before the requests start, so a second call returns right away.
        if (homeLoaded || !UserSession.isGuideFinished() || !UserSession.isLogin()) return
        homeLoaded = true
        fetchBroadcastReminderSwitch()
        syncEncryId()
    }

    fun currentStateTriple(): Triple<String, String, Boolean> = createStateTriple()

    /**
     * Returns the snapshot from the last tracked request, while `currentStateTriple` reads the
     * session now; the two differ once the session has changed since that request.
     */
    val topicRequestKey: Triple<String, String, Boolean> get() = stateTriple

    fun onTopicRequestFinished() = hideLoading()

    fun refreshRoomStateFrom() = refreshRoomState()

    fun finishLoading() = hideLoading()

    fun clearHistory() {
        // Pushes an empty list to `historyTopicsFlow` without suspending.
        historyTopicsFlow.tryEmit(emptyList())
    }

    /**
     * Builds a `SaveMsgSetting` for this ViewModel and invokes it at once, passing the callback
     * and both status arguments straight through.
     */
    suspend fun saveMsgSetting(
        msgSetting: MsgSettingBean,
        callback: ((HomeTopicSubscriptionResult) -> Unit)?,
        cancelledStatus: SubscribeStatus,
        cancelledIsSubscribed: Boolean,
    ) = SaveMsgSetting(msgSetting, this, callback, cancelledStatus, cancelledIsSubscribed)()

    companion object {
        // Lets callers that hold only a model reference read its live session triple.
        fun currentStateTriple(model: HomeViewModel): Triple<String, String, Boolean> = model.currentStateTriple()
    }
}

/**
 * `coroutineScope` makes the loader's child coroutines finish before this returns, and cancelling
 * `requestJob` cancels them too.
 */
private suspend fun loadTopicInfoCoroutine(
    url: String,
    snapshot: Triple<String, String, Boolean>,
    model: HomeViewModel,
    roomId: String,
    version: Long,
    approval: Int,
    zbId: String?,
    host: FragmentActivity,
) = coroutineScope { TopicInfoLoader(host, model, url, zbId, snapshot, version, approval, roomId).start(this) }

/**
 * Creates the subscription request object and invokes it in the caller's coroutine, so it is
 * cancelled with `viewModelScope`.
 */
private suspend fun requestTopicSubscription(
    callback: (HomeTopicSubscriptionResult) -> Unit,
    model: HomeViewModel,
    activity: FragmentActivity,
    zbId: String,
) = RequestTopicSubscription(callback, model, activity, zbId)()

/**
 * A null room id is replaced with an empty string before the call.
 */
private suspend fun cancelTopicSubscription(
    callback: (HomeTopicSubscriptionResult) -> Unit,
    model: HomeViewModel,
    zbId: String?,
): Unit = cancelTopicSubscription(callback, model, zbId.orEmpty())
