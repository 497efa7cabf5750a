/*
 * Runs the home screen: it turns launch intents and deep-link URIs into pending topic or H5
 * entries kept in UserSession, then routes them once the guide is finished. If nothing is pending,
 * it switches to the current live room. handleIntent and handleIncomingUri record what arrived,
 * and routePendingIntent chooses what to open; it is called from initData, onNewIntent and
 * onResume. h5OpenJob and liveSwitchJob are shared so that a newer request either cancels an older
 * one or waits for it. Alongside this, the activity collects room, refresh and history-topic
 * flows, syncs Flutter video fullscreen with the system bars and insets, handles layered back
 * presses, and prewarms the Flutter home engine.
 */
package com.norvovia.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.BuildConfig
import com.norvovia.R
import com.norvovia.bean.ApplyWindowInsetsBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.bean.MainBottomMenu
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.databinding.ActivityHomeBinding
import com.norvovia.dialog.H5TopicInDialog
import com.norvovia.flutter.bridge.FlutterBridgeHost
import com.norvovia.flutter.bridge.FlutterBridgeHostDelegate
import com.norvovia.flutter.bridge.FlutterHomeTopicSubscriptionRequest
import com.norvovia.flutter.bridge.FlutterHomeTopicSubscriptionResult
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.ui.login.GuidanceActivity
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.ui.web.tbs.H5TopicLiveTbsActivity
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.ClusterType
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.VersionUpdateUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import app.share.ActivityStack
import common.EventBusHelper
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import app.download.LogActivity
import app.download.WebFragmentActivity
import io.flutter.embedding.android.FlutterFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import room.RoomChangeNotifier
import startup.StartupTasks
import webcore.WebViewWrapper
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException

class HomeActivity : BaseActivity<HomeViewModel, ActivityHomeBinding>(),
    FlutterBridgeHost, WebFragmentActivity, LogActivity {

    companion object {
        /**
         * Wait, in milliseconds, before handleIncomingUri routes a URI once the guide is finished;
         * a newer URI that arrives within this window cancels the older one.
         */
        const val DELAY_MS = 1200L
        /**
         * handleIntent reads the "type" and "content" extras, and acts only when type is "h5",
         * "live" or "order" and content is not blank.
         */
        fun start(ctx: Context, type: String, content: String) {
            ctx.startActivity(Intent(ctx, HomeActivity::class.java).apply {
                putExtra("type", type)
                putExtra("content", content)
            })
        }
    }

    /**
     * Shows a topic dialog for each emitted history topic; a value with a null url is ignored.
     */
    inner class HistoryTopicCollector : FlowCollector<HistoryTopicBean> {
        override suspend fun emit(value: HistoryTopicBean) {
            value.url?.let { it ->
                val dialog = H5TopicInDialog.newInstance(value, it)
                dialog.show(supportFragmentManager, "H5TopicInDialog")
            }
        }

    }

    inner class LiveRoomInfoCollector : FlowCollector<MainLiveRoomInfo?> {
        override suspend fun emit(value: MainLiveRoomInfo?) {
            // Prewarm starts for every value with mShopSwitch set, before the checks below; those
            // checks only gate the room-change notification. A null value, or a null mShopSwitch,
            // does nothing.
            if (value != null && value.mShopSwitch != null) {
                startFlutterPrewarm()
                Logger.d("==========getCacheShopSwitch====6666666=======${value.mShopSwitch}")
                if (ClusterType.fromValue("2") == ClusterType.STYLE_3) {
                    return
                }
                if (isOemChannel()) {
                    return
                }
                // An empty user id skips the notification.
                if (UserSession.getUserId().isEmpty()) {
                    return
                }
                RoomChangeNotifier.notifyRoomChanged()
                Logger.d("==============监听直播间id是否改变============${value.mShopSwitch}")
            }
        }

    }

    /**
     * Throttles room refreshes per room id; the emitted Boolean itself is not read. Example:
     * interval 60000, last 100000, now 150000 gives 50000 < 60000, so the refresh is skipped; at
     * now 160000 the time is stored and the refresh runs.
     */
    inner class RoomRefreshCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            try {
                val id = LiveRoomsSwitchUtils.getZBId().takeIf { it.isNotBlank() } ?: return
                val now = System.currentTimeMillis()
                val last = UserSession.getRoomRefreshTime(id)
                val interval = viewModel.getRoomRefreshInterval()
                if (now - last < interval) return
                // The time is stored before the refresh, so a refresh that fails is not retried
                // until the interval has passed again.
                UserSession.setRoomRefreshTime(id, System.currentTimeMillis())
                viewModel.refreshRoomInfo(this@HomeActivity)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the collecting coroutine can stop. Any other
                // exception is caught here, because an exception thrown from emit would end the
                // collect loop.
                throw e
            } catch (e: Exception) {
            }
        }
    }

    private fun isOemChannel(): Boolean =
        UserSession.isPlatformMode() && "".contains(AppInitUtils.getUMChannelName())

    override val flutterBridgeDelegate: FlutterBridgeHostDelegate = FlutterBridgeHostDelegate(this) {}

    /**
     * Holds at most one running prewarm; startFlutterPrewarm returns while this job is active.
     */
    private var prewarmJob: Job? = null
    /**
     * Set in onCreate before super, and used as the base time for the startup logs in
     * recordMenuDraw.
     */
    private var startElapsedMs: Long = 0L
    /**
     * Insertion-ordered set of menu paths; it makes each path log once, and the first path added
     * is the one logged with first=true.
     */
    private val menuDrawnPaths = LinkedHashSet<String>()
    /**
     * Uptime of the last back press that showed the exit toast; a second press within 3000 ms
     * exits.
     */
    private var lastBackPressMs = 0L
    /**
     * When set, it is used in onDestroy to detach this host from the engine manager.
     */
    internal var flutterEngineId: String? = null
    /**
     * Read by onApplyWindowInsets, onWindowFocusChanged and handleBackPressed, so each change must
     * be followed by an insets pass.
     */
    private var isVideoFullscreen: Boolean = false
    /**
     * System bar behavior saved on entering fullscreen and restored on leaving; it is null
     * whenever fullscreen is off.
     */
    private var savedSystemBarsBehavior: Int? = null
    /**
     * The last URI seen by handleIntent; onResume reads the clipboard only when this is not an
     * external H5 open.
     */
    private var pendingIntentUri: Uri? = null
    /**
     * True when the latest intent carries an external H5 URI, or an h5/live/order type with
     * non-blank content. It makes a pending topic yield to that content.
     */
    private var isContentIntent: Boolean = false
    /**
     * Delayed URI-routing job; a newer URI or content intent cancels it, and while it runs,
     * routing of pending entries is held back.
     */
    private var h5OpenJob: Job? = null
    /**
     * Room-switch job from routePendingIntent; while it is active, routing returns early, and a
     * content intent cancels it.
     */
    private var liveSwitchJob: Job? = null
    /**
     * Initialized only when the guide is finished, inside registerBackCallback.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val bottomMenuHelper: HomeBottomMenuHelper by lazy {
        HomeBottomMenuHelper(this)
    }

    /**
     * The helper is added as a lifecycle observer while the binding is created, so it receives
     * lifecycle events from this point on.
     */
    override fun createBinding(): ActivityHomeBinding {
        val binding = ActivityHomeBinding.inflate(layoutInflater)
        lifecycle.addObserver(bottomMenuHelper)
        return binding
    }

    fun getHomeBinding(): ActivityHomeBinding = binding

    /**
     * Exposes the helper's selected-menu state to callers outside the activity.
     */
    fun currentMenuState(): StateFlow<MainBottomMenu> = bottomMenuHelper.currentMenuState()

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    /**
     * EventBus is registered first so events reach onMessageEvent. handleIntent runs before the
     * guide check, so URIs and extras are stored as pending even while the guide is unfinished.
     */
    override fun initView() {
        EventBusHelper.register(this)
        handleIntent(intent)
        if (!UserSession.isGuideFinished()) {
            lifecycleScope.launch {
                IntentUtils.startGuidanceActivity(this@HomeActivity)
                ActivityStack.finishActivity(GuidanceActivity::class.java)
            }
            // Until the guide is finished, no back callback is registered, so back presses get the
            // dispatcher's default handling.
            return
        }
        registerBackCallback()
    }

    /**
     * Padding sets top to 0 always; left and right are 0 in fullscreen; bottom is 0 when the IME
     * is visible or in fullscreen. Example: with a 48 px bottom bar and the IME shown, the bottom
     * padding is 0.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val fullscreen = isVideoFullscreen
        v.setPadding(
            if (fullscreen) 0 else systemBars.left,
            0,
            if (fullscreen) 0 else systemBars.right,
            if (imeVisible || fullscreen) 0 else systemBars.bottom
        )

        bottomMenuHelper.onImeVisibilityChanged(imeVisible)
        lifecycleScope.launch {
            // The view and insets are sent to the view model's flow in a coroutine, because emit
            // suspends.
            viewModel.getWindowInsetsFlow().emit(ApplyWindowInsetsBean(v, insets))
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    /**
     * Opens pending work in priority order: a topic (only without a content intent), then an H5
     * page, then a room switch. Entries left unhandled stay in UserSession for a later call.
     */
    private fun routePendingIntent() {
        if (!UserSession.isGuideFinished()) return
        // A room switch already in progress blocks any new routing.
        if (liveSwitchJob?.isActive == true) return
        // In style 3, cluster rooms are loaded and the room-switch fallback below never runs.
        val isStyle3 = ClusterType.fromValue("2") == ClusterType.STYLE_3
        if (isStyle3) {
            viewModel.loadClusterRooms()
        }

        // While the view model is switching rooms, nothing is routed; onResume and onNewIntent try
        // again later.
        if (viewModel.isSwitchingRoom()) return

        // A pending topic comes first, unless a content intent is being opened
        if (isContentIntent && h5OpenJob?.isActive == true) return
        if (!isContentIntent) {
            val topic = UserSession.getPendingTopicUrl()
            if (!topic.isNullOrEmpty()) {
                bottomMenuHelper.onNewIntent()
                UserSession.getPendingTopicUrl()?.let {
                    viewModel.openTopic(it, 2, UserSession.getPendingTopicZbId(), this)
                }
                return
            }
        }

        // Then a pending H5 page
        val deepLinkUrl = UserSession.getPendingH5Url()
        // The page opens only after checkAuthAndRun's callback runs. The pending entry is cleared
        // only if it still equals this URL, so a newer pending H5 set meanwhile is kept.
        if (!deepLinkUrl.isNullOrEmpty()) {
            bottomMenuHelper.onNewIntent()
            val pendingZbId = UserSession.getPendingH5ZbId()
            viewModel.checkAuthAndRun(pendingZbId, this) {
                IntentUtils.startH5TopicLiveActivity(this, deepLinkUrl)
                if (UserSession.getPendingH5Url() == deepLinkUrl) {
                    UserSession.setPendingH5("", "")
                }
            }
            return
        }

        // Otherwise switch to the current room
        if (!isStyle3) {
            liveSwitchJob = lifecycleScope.launch {
                bottomMenuHelper.onNewIntent()
                val zbId = if (UserSession.isPlatformMode()) "0" else LiveRoomsSwitchUtils.getZBId()
                LiveRoomsSwitchUtils.doSwitch(zbId)
            }
        }
    }

    /**
     * Routing happens before the collectors start. Each collect gets its own coroutine because
     * collect suspends for as long as the flow keeps emitting.
     */
    override fun initData() {
        routePendingIntent()
        StartupTasks.run()
        lifecycleScope.launch {
            LiveRoomsSwitchUtils.mLiveRoomInfoFlow.collect(LiveRoomInfoCollector())
        }
        lifecycleScope.launch { viewModel.getRoomRefreshFlow().collect(RoomRefreshCollector()) }
        lifecycleScope.launch { viewModel.getHistoryTopicFlow().collect(HistoryTopicCollector()) }
        viewModel.loadHomeData()
        // This only stamps the refresh time for the current room; it does not trigger a refresh
        // itself.
        startRoomRefresh()
        if (UserSession.isUpdateCheckEnabled()) {
            lifecycleScope.launch {
                // The update check waits 500 ms after data loading starts.
                delay(500)
                VersionUpdateUtils.checkHasNewVersion(this, false)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // handleIntent runs before the check below, so isContentIntent and the pending entries
        // already reflect the new intent.
        super.onNewIntent(intent)
        bottomMenuHelper.onNewIntent()
        handleIntent(intent)
        // With room info loaded, re-route only when an H5 page or (without a content intent) a topic is pending
        if (LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value != null &&
            UserSession.getPendingH5Url().isNullOrEmpty() &&
            (isContentIntent || UserSession.getPendingTopicUrl().isNullOrEmpty())
        ) return
        routePendingIntent()
    }

    private fun doNothing() {}

    /**
     * A URI kept by the view model is routed again only when no H5 job is running and no room
     * switch is in progress. Otherwise the same skip rule as onNewIntent decides whether to route
     * pending entries.
     */
    override fun onResume() {
        super.onResume()
        if (UserSession.isGuideFinished()) {
            val uri = viewModel.getPendingUri()
            var routed = false
            if (uri != null && h5OpenJob?.isActive != true && !viewModel.isSwitchingRoom()) {
                handleIncomingUri(uri)
                routed = true
            }
            if (!routed
                && !(LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value != null &&
                    UserSession.getPendingH5Url().isNullOrEmpty() &&
                    (isContentIntent || UserSession.getPendingTopicUrl().isNullOrEmpty()))
            ) {
                routePendingIntent()
            }
            // The clipboard is not read when the last intent was an external H5 open.
            if (!IntentUtils.isExternalOpenH5(pendingIntentUri)) {
                IntentUtils.getClipboardData()
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        bottomMenuHelper.onHostPostResume()
    }

    override fun onWebPopupVisibilityChanged(source: Fragment, visible: Boolean) {
        // Popup callbacks that arrive after finish or destroy are dropped.
        if (isFinishing || isDestroyed) return
        bottomMenuHelper.onWebPopupVisibilityChanged(source, visible)
    }

    override fun bottomMenuOverlapPx(): Int = bottomMenuHelper.nativeBottomMenuOverlapPx()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The start time is taken before super so that startup timing includes the base class
        // setup.
        startElapsedMs = android.os.SystemClock.elapsedRealtime()
        // The base class receives null instead of the saved bundle, so nothing is restored from
        // saved state through this call.
        super.onCreate(null)
    }

    override fun onDestroy() {
        // The engine host is detached before super.onDestroy runs.
        flutterEngineId?.let { FlutterEngineManager.detachHost(it, this) }
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // In fullscreen, the system bars are hidden again each time the window regains focus.
        if (hasFocus && isVideoFullscreen) {
            val insetsController =
                WindowCompat.getInsetsController(window, window.decorView)
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onFlutterHomeVideoFullscreen(isVideoFullscreen: Boolean) {
        // A repeated state is ignored, which keeps savedSystemBarsBehavior from being overwritten
        // by the fullscreen behavior.
        if (this.isVideoFullscreen == isVideoFullscreen) return
        this.isVideoFullscreen = isVideoFullscreen

        bottomMenuHelper.onVideoFullscreenChanged(isVideoFullscreen)

        val insetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        if (isVideoFullscreen) {
            savedSystemBarsBehavior = insetsController.systemBarsBehavior
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            savedSystemBarsBehavior?.let { restoredBehavior ->
                insetsController.systemBarsBehavior = restoredBehavior
            }
            savedSystemBarsBehavior = null
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
        // A new insets pass makes onApplyWindowInsets recompute the padding with the new
        // fullscreen flag.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun onFlutterHomeTopicSubscribe(
        request: FlutterHomeTopicSubscriptionRequest,
        result: (FlutterHomeTopicSubscriptionResult) -> Unit
    ) {
        // Calls the interface's own implementation explicitly.
        super<FlutterBridgeHost>.onFlutterHomeTopicSubscribe(request, result)
    }

    /**
     * Handled on the main thread, because both branches touch the UI or view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        if (event.code == 655369) {
            openUnlockRewardPage()
        }
        // A login: the new account's encryId is synced.
        if (event.code == 40992) viewModel.syncEncryId()
    }

    /**
     * Runs in a coroutine; a blank room id does nothing. When the interval has passed, it writes
     * the current time, so RoomRefreshCollector skips refreshes until the interval passes again.
     */
    private fun startRoomRefresh() {
        lifecycleScope.launch {
            if (LiveRoomsSwitchUtils.getZBId().isBlank()) return@launch
            val roomId = LiveRoomsSwitchUtils.getZBId()
            val last = UserSession.getRoomRefreshTime(roomId)
            val interval = viewModel.getRoomRefreshInterval()
            if (System.currentTimeMillis() - last >= interval) {
                UserSession.setRoomRefreshTime(roomId, System.currentTimeMillis())
            }
        }
    }

    private fun openUnlockRewardPage() {
        val h5Url = LiveRoomsSwitchUtils.getDomainUrl()
        // One trailing slash is removed. Example: "d/" becomes "d", giving
        // "d/live/m/mine/unlockReward?zbid=<room id>&v=<current millis>". An empty domain returns
        // before any URL is built.
        var domainUrl = if (h5Url.endsWith("/")) h5Url.substring(0, h5Url.length - 1) else h5Url
        if (domainUrl.isEmpty()) return
        domainUrl = String.format(
            "%s/live/m/mine/unlockReward?zbid=%s&v=%s",
            domainUrl,
            LiveRoomsSwitchUtils.getZBId(),
            System.currentTimeMillis().toString()
        )
        Logger.i("Home ==>", "onMessageEvent $domainUrl")
        if (domainUrl.isNotBlank()) {
            // The TBS setting picks which H5 activity opens the page.
            if (UserSession.isTbsEnabled()) {
                H5TopicLiveTbsActivity.start(this, domainUrl)
            } else {
                H5TopicLiveActivity.start(this, domainUrl)
            }
        }
    }

    private fun handleIntent(intent: Intent?) {
        // When the intent has no data, the URI kept by the view model is used. Setting intent.data
        // to null means a later read of this same intent finds no URI to route again.
        val uri = intent?.data ?: viewModel.getPendingUri()
        pendingIntentUri = uri
        intent?.data = null
        uri?.let {
            // External H5 URIs are also kept in the view model, so onResume can route them again.
            if (IntentUtils.isExternalOpenH5(it)) viewModel.setPendingUri(it)
            handleIncomingUri(it)
        }
        val type = intent?.getStringExtra("type")
        isContentIntent = IntentUtils.isExternalOpenH5(uri) || when (type) {
            "live", "order", "h5" -> !intent?.getStringExtra("content")
                .isNullOrBlank()
            else -> false
        }
        if (isContentIntent) {
            // A content intent stops any room switch still running, so the switch does not
            // override the content.
            liveSwitchJob?.cancel()
        }
        when (type) {
            "h5", "live",
            "order" -> {
                val url = intent?.getStringExtra("content")
                Logger.d("======type===content==$url")
                url?.takeIf { it.isNotBlank() }?.let {
                    // Content from extras replaces a pending topic, the kept URI and any delayed
                    // URI routing.
                    UserSession.setPendingTopicUrl("")
                    UserSession.setPendingTopicZbId("")
                    viewModel.setPendingUri(null)
                    h5OpenJob?.cancel()
                    // Both "zbId" and "zbid" spellings are read; if parsing throws, zbId becomes
                    // null.
                    val zbId: String? = try {
                        val uri = it.toUri()
                        uri.getQueryParameter("zbId") ?: uri.getQueryParameter("zbid")
                    } catch (e: Throwable) {
                        null
                    }
                    // The pending H5 is stored in both branches. Before the guide is finished it
                    // is only stored, and routePendingIntent opens it later.
                    if (UserSession.isGuideFinished()) {
                        UserSession.setPendingH5(it, zbId)
                        viewModel.checkAuthAndRun(zbId, this) {
                            IntentUtils.startH5TopicLiveActivity(this, it)
                            if (UserSession.getPendingH5Url() == it) {
                                UserSession.setPendingH5("", "")
                            }
                        }
                    } else {
                        UserSession.setPendingH5(it, zbId)
                    }
                }
            }
        }
    }

    private fun logAndRouteUri(uri: Uri) {
        // A failed upload is contained, so routing still runs.
        runCatching {
            LogUploadInfoUtils.uploadInfo(7006, "0", 0L, uri.toString())
        }
        // Opaque URIs are skipped, because Uri.getQueryParameter throws on URIs that are not
        // hierarchical.
        if (!uri.isHierarchical) return
        routeH5Type(uri)
        Logger.d(
            "======scheme=====" + uri.host + "\n" +
            uri.path + "\n" + uri.encodedPath + "\n" +
            uri.query + "\n" + uri.getQueryParameter("h5Type")
        )
    }

    private fun handleIncomingUri(uri: Uri) {
        // Any earlier delayed routing is cancelled, so only the newest URI is routed.
        h5OpenJob?.cancel()
        if (IntentUtils.isExternalOpenH5(uri)) viewModel.markExternalOpen()
        if (!UserSession.isGuideFinished()) {
            // Before the guide is finished, routing runs at once; the h5Type handlers then only
            // store pending entries.
            logAndRouteUri(uri)
            return
        }
        h5OpenJob = lifecycleScope.launch {
            delay(DELAY_MS)
            // The activity may finish during the delay; in that case the routing is dropped.
            if (isFinishing || isDestroyed) return@launch
            logAndRouteUri(uri)
        }
    }

    private fun routeH5Type(uri: Uri) {
        // Only h5Type "002" and "003" are handled; any other value, or none, does nothing.
        when (uri.getQueryParameter("h5Type")) {
            "002" -> handleH5Path002(uri)
            "003" -> handleH5Path003(uri)
        }
    }

    private fun handleH5Path003(uri: Uri) {
        // Uses the first non-empty h5Path value; if there is none, nothing happens.
        val h5Path = uri.getQueryParameters("h5Path").find { it.isNotEmpty() } ?: return
        UserSession.setPendingTopicUrl("")
        UserSession.setPendingTopicZbId("")
        val zbId: String? = try {
            // zbId comes from the outer URI first, then from h5Path's own query; if parsing
            // throws, it is null.
            uri.getQueryParameter("zbId")?.takeIf { it.isNotEmpty() }
                ?: h5Path.toUri().getQueryParameter("zbId")
        } catch (e: Throwable) {
            null
        }
        if (UserSession.isGuideFinished()) {
            UserSession.setPendingH5(h5Path, zbId)
            viewModel.checkAuthAndRun(zbId, this) {
                IntentUtils.startH5TopicLiveActivity(this, h5Path)
                // After launch, the pending H5 and the kept URI are cleared only if they still
                // match this request.
                if (UserSession.getPendingH5Url() == h5Path) {
                    UserSession.setPendingH5("", "")
                }
                if (viewModel.getPendingUri() == uri) {
                    viewModel.setPendingUri(null)
                }
            }
        } else {
            UserSession.setPendingH5(h5Path, zbId)
        }
    }

    private fun handleH5Path002(uri: Uri) {
        Logger.d("=======h5Type====002==")
        // Uses the first non-empty topicPath value, which may be null.
        val topicPath = uri.getQueryParameters("topicPath").firstOrNull { it.isNotEmpty() }
        val zbId: String? = try {
            uri.getQueryParameter("zbId")?.takeIf { it.isNotEmpty() }
                ?: if (topicPath != null) topicPath.toUri()?.getQueryParameter("zbId").orEmpty() else ""
        } catch (e: Throwable) {
            null
        }
        if (topicPath != null) {
            // A present topicPath clears all pending H5 and topic entries before the new one is
            // handled.
            UserSession.setPendingH5("", "")
            UserSession.setPendingTopicUrl("")
            UserSession.setPendingTopicZbId("")
        }
        when {
            UserSession.isGuideFinished() -> {
                if (topicPath != null) {
                    viewModel.checkAuthAndRun(zbId, this) {
                        Logger.d("=======h5Type====topicPath==$topicPath")
                        IntentUtils.showH5TopicInDialog(supportFragmentManager, topicPath)
                        if (viewModel.getPendingUri() == uri) {
                            viewModel.setPendingUri(null)
                        }
                    }
                } else {
                    ToastUtils.show("观看url null")
                }
            }

            else -> {
                Logger.d("=======h5Type====topicPath==$topicPath")
                // Before the guide is finished, the topic is stored (possibly null) for
                // routePendingIntent to open later.
                UserSession.setPendingTopicUrl(topicPath)
                UserSession.setPendingTopicZbId(zbId)
            }
        }
    }

    private fun registerBackCallback() {
        // The callback is created enabled and tied to this activity's lifecycle, so it receives
        // every back press while the activity is started.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Order of handling: pop the Flutter route in video fullscreen, dismiss a web popup, go back
     * in the web view, then double-press to exit. Example: a press at 10000 shows the toast; a
     * press at 12500 exits; a press at 13500 instead would be 3500 ≥ 3000, so the toast shows
     * again and the time is reset.
     */
    private fun handleBackPressed() {
        val currentFragment = bottomMenuHelper.currentFragment()
        if (isVideoFullscreen && currentFragment is FlutterFragment) {
            currentFragment.flutterEngine
                ?.navigationChannel
                ?.popRoute()
            return
        } else if (bottomMenuHelper.dismissCurrentWebPopup()) {
            return
        }

        if (currentFragment != null) {
            val handled = when (currentFragment) {
                is BaseWebViewFragment<*, *> -> handleWebViewBack(
                    currentFragment.getWebViewWrapper(),
                    currentFragment
                )

                is BaseTbsWebViewFragment<*, *> -> handleTbsWebBack(
                    currentFragment.getTbsWebView(),
                    currentFragment
                )

                else -> false
            }
            if (handled) return
        }

        val now = SystemClock.uptimeMillis()
        if (now - lastBackPressMs < 3000) {
            ActivityStack.exitApp()
        } else {
            lastBackPressMs = now
            ToastUtils.show(getString(R.string.again_press_exit_app))
        }
    }

    private fun handleWebViewBack(
        webViewWrapper: WebViewWrapper?,
        fragment: BaseWebViewFragment<*, *>?
    ): Boolean {
        // A null wrapper falls through to the exit logic.
        if (webViewWrapper == null) return false
        val url = webViewWrapper.getWebViewLayout()?.webView?.url
        // On a pay URL, the web view goes back and the pay page is closed; this press counts as
        // handled.
        if (WebViewConfig.isYiBaoPayUrl(url)) {
            webViewWrapper.getWebViewLayout()?.webView?.goBack()
            fragment?.closePayPage()
            return true
        }
        // Otherwise the wrapper's own back handling decides whether the press is consumed.
        return webViewWrapper.handleGoBack()
    }

    private fun handleTbsWebBack(
        webView: com.tencent.smtt.sdk.WebView?,
        fragment: BaseTbsWebViewFragment<*, *>?,
    ): Boolean {
        // The return inside apply returns from the whole method; a null web view reaches the final
        // false.
        webView?.apply {
            return when {
                // On a pay URL, the fragment leaves the pay page without calling goBack here.
                WebViewConfig.isYiBaoPayUrl(url) -> {
                    fragment?.leavePayPage()
                    true
                }

                canGoBack() -> {
                    goBack()
                    true
                }

                else -> false
            }
        }
        return false
    }

    /**
     * Logs startup timing only after the guide is finished, and once per path. first=true is
     * logged only for the very first path added; the elapsed time is measured from onCreate.
     */
    fun recordMenuDraw(path: String) {
        if (!UserSession.isGuideFinished()) return
        val first = menuDrawnPaths.add(path)
        if (!first) return
        val isFirst = menuDrawnPaths.size == 1
        val nowMs = android.os.SystemClock.elapsedRealtime()
        Log.i(
            "HomeStartup",
            "menu_draw session=$startElapsedMs path=$path first=$isFirst " +
                    "elapsedMs=${nowMs - startElapsedMs} flavor=${BuildConfig.FLAVOR} " +
                    "buildType=${BuildConfig.BUILD_TYPE}"
        )
    }

    private fun startFlutterPrewarm() {
        // Prewarm runs only for the native home, one job at a time, and only with a non-blank room
        // id.
        if (!LiveRoomsSwitchUtils.isNativeHome()) return
        if (prewarmJob?.isActive == true) return
        val roomId = LiveRoomsSwitchUtils.getZBId()
        if (roomId.isBlank()) return
        // The room id and token captured here are compared after engine initialization, so a room
        // or session change in between skips the preload.
        val sessionToken = UserSession.getToken()
        val startMs = android.os.SystemClock.elapsedRealtime()
        Log.i(
            "HomeStartup",
            "flutter_home_prewarm_start roomScoped=${roomId.isNotBlank()}"
        )
        prewarmJob = lifecycleScope.launch {
            try {
                // yield lets other queued coroutines on this dispatcher run before the wait and
                // after it.
                yield()
                val ready = FlutterEngineManager.awaitInitialization()
                // If initialization reports not ready, or the job was cancelled, the prewarm stops
                // without preloading.
                if (!ready || !isActive) return@launch
                yield()
                if (isFinishing || isDestroyed) return@launch
                if (roomId != LiveRoomsSwitchUtils.getZBId() ||
                    sessionToken != UserSession.getToken()
                ) {
                    return@launch
                }
                FlutterEngineManager.preloadHome(roomId)
                Log.i(
                    "HomeStartup",
                    "flutter_home_prewarm_ready elapsedMs=${android.os.SystemClock.elapsedRealtime() - startMs}"
                )
            } catch (t: CancellationException) {
                // Cancellation ends the job quietly; any other throwable is logged with only its
                // class name and the elapsed time.
                return@launch
            } catch (t: Throwable) {
                Log.w(
                    "HomeStartup",
                    "flutter_home_prewarm_failed " +
                            "elapsedMs=${android.os.SystemClock.elapsedRealtime() - startMs} " +
                            "type=${t::class.java.simpleName}"
                )
            }
        }
    }

}
