/*
 * Routes app navigation: it starts screens, opens links as Flutter pages, short-video pages or web
 * pages, shows topic dialogs, and runs the logout sequence. Background work runs on throwaway IO
 * coroutines that switch to Main before touching UI. Before launching, callers snapshot the
 * account (`scanAccount`), the live-room id and the request version. Each coroutine compares them
 * again and drops its result if any changed in the meantime. Shared mutable state is limited to
 * the click timestamp used for debouncing and the handle of the latest topic-dialog job.
 */
package com.norvovia.utils

import account.AccountStateNotifier
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.fragment.app.FragmentManager
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterHostActivity
import com.norvovia.flutter.navigation.ShortVideoRoutes
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.activity.ManageSettingsActivity
import com.norvovia.ui.activity.PushSetActivity
import com.norvovia.ui.activity.QRCodeActivity
import com.norvovia.ui.activity.ScannerActivity
import com.norvovia.ui.activity.SoftwareSettingsActivity
import com.norvovia.ui.login.BindInvitationCodeActivity
import com.norvovia.ui.login.BindWxPhoneActivity
import com.norvovia.ui.login.LoginActivity
import com.norvovia.ui.login.GuidanceActivity
import com.norvovia.ui.web.AgentActivity
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.ui.web.PrivacyPolicyActivity
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.videoCache.ui.DownloadActivity
import app.share.ActivityStack
import app.share.AppCacheManager
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import topic.TopicRouter
import vzan.live.chuan_shan_jia.utils.DramaSignState
import xyz.doikki.vzplayer.export

object IntentUtils {
    internal const val TAG = "IntentUtils"
    fun startHomeActivity(context: Context) {
        val intent = Intent(context, HomeActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * 重新拉起主页（账号变更时用）
     */
    fun startHomeActivityByAccountChanged(context: Context) {
        val intent = Intent(context, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // CLEAR_TASK only takes effect together with NEW_TASK, so the two flags empty the whole
        // task and HomeActivity becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    // 外链至H5 start
    fun showH5TopicInDialog(supportFragmentManager: FragmentManager, topic: String?) {
        // Debug schemes are rewritten to http/https and opened straight away, before the null
        // check and without the account snapshot. If no activity is in front, the call does
        // nothing.
        if(topic?.startsWith("h5debug://") == true){
            val url = topic.replace("h5debug://","http://")
            ToastUtils.showShort("打开链接："+url)
            val context = ActivityStack.currentActivity() ?: return
            startH5TopicLiveActivity(context,url)
            return
        }else if(topic?.startsWith("h5debugs://") == true){
            val url = topic.replace("h5debugs://","https://")
            ToastUtils.showShort("打开链接："+url)
            val context = ActivityStack.currentActivity() ?: return
            startH5TopicLiveActivity(context,url)
            return
        }
        if (topic.isNullOrEmpty()) {
            return
        }

        // Cancelling the previous job means only the most recent call can show a dialog. This
        // handle is shared with showH5TopicInDialog2, so either function cancels the other's
        // pending dialog.
        launchH5Topic?.cancel()
        // These values are captured on the calling thread so runShowH5TopicInDialog can tell
        // whether the account, room or request version changed while the job was queued.
        val capturedAccount = scanAccount()
        val capturedVersion = LiveRoomsSwitchUtils.requestVersion
        val capturedZbId = LiveRoomsSwitchUtils.zbId

        launchH5Topic = CoroutineScope(Dispatchers.IO).launch { runShowH5TopicInDialog(capturedZbId, topic, topic, capturedAccount, capturedVersion, fragmentManager = supportFragmentManager) }
    }


    fun startAgentActivity(context: Activity,url:String, topicName: String?) {
        AgentActivity.start(context, url,topicName,true)
    }


    // 两次点击间隔小于 time 毫秒时视为重复点击
    @JvmStatic
    fun isTopicFastClick(time: Int = 200): Boolean {
        val current = SystemClock.elapsedRealtime()
        // Example with time 200: the last accepted click was at 10000 and the current time is
        // 10150, so 150 < 200 and the click is rejected. lastClickTime is not updated on
        // rejection, so a burst of clicks is measured from the first accepted one. The timestamp
        // is shared by every caller.
        return if (current - lastClickTime < time) {
            true
        } else {
            lastClickTime = current
            false
        }
    }
    private var lastClickTime: Long = 0

    fun startDownloadManagerActivity(mContext: Context) {
        mContext.startActivity(Intent(mContext, DownloadActivity::class.java))
    }

    /**
     * Suspends until the guidance screen has been started on Main. The continuation is resumed
     * only with true.
     */
    suspend fun startGuidanceActivity(context: Context): Boolean = suspendCoroutine {
        CoroutineScope(Dispatchers.Main).launch { runStartGuidanceActivity(context, it) }
    }

    fun startLoginActivity(context: Context, hideBackBtn: Boolean = false) {
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra("key_hide_back_btn", hideBackBtn)
        context.startActivity(intent)
    }
    //启动外部浏览器进入应用商店相应app下载页
    fun jumpToAppMarket(context: Context, url: String?) {
        try {
            // The store URI is built from this app's own package name; url is used only on the
            // fallback path.
            val uri = Uri.parse("market://details?id=${AppContextHolder.getContext().packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            //没有应用商店或着找不到上架包则进入外部应用继续更新
            jumpToBrowserUpdate(context, url)
        }
    }
    fun jumpToBrowserUpdate(context: Context, url: String?) {
        try {
            // A null url gives a VIEW intent with no data. Any exception from startActivity ends
            // in the toast below.
            val uri = url?.let { Uri.parse(it) }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showLong("无法打开更新页面，请手动访问应用商店")
        }
    }

    internal suspend fun invokeScanAppCode(path: String, expectedZbId: String, fromScan: Triple<String, String, Boolean>) {
        // Runs only while still active, the account snapshot still matches, and the room has not
        // been switched since the request.
        if (coroutineContext.isActive && fromScan == scanAccount() && expectedZbId == LiveRoomsSwitchUtils.zbId) {
            if (expectedZbId.isBlank()) {
                ToastUtils.show("直播间ID为空，无法绑定")
                return
            }
            withContext(Dispatchers.IO) {
            }
        }
    }

    /**
     * Returns null whenever the request is stale. This applies if the coroutine was cancelled, the
     * account changed, or the room id or request version moved on. A null also comes back when the
     * switch result no longer matches the current room.
     */
    internal suspend fun saveZbId(bean: AppMatchLinkBean, fromScan: Triple<String, String, Boolean>, expectedZbId: String, requestVersion: Long): String? {
        if (!coroutineContext.isActive || fromScan != scanAccount()) return null
        if (expectedZbId != LiveRoomsSwitchUtils.zbId || requestVersion != LiveRoomsSwitchUtils.requestVersion) return null
        // 优先取 zbId，其次取分组为 zbid 的参数值；都没有时保持当前直播间
        val targetZbId = bean.zbId?.takeIf { it.isNotBlank() && it != "0" }
            ?: bean.paramValue?.takeIf { bean.paramGroup == "zbid" && it.isNotBlank() && it != "0" }
            ?: return expectedZbId
        try {
            val info: MainLiveRoomInfo? = LiveRoomsSwitchUtils.doSwitch(targetZbId, requestVersion = requestVersion)
            if (!coroutineContext.isActive) return null
            val id = info?.mShopSwitch?.id
            // The switched id is accepted only if it is now the current room for the same account,
            // so a newer switch that finished first wins.
            if (id != null && fromScan == scanAccount() && id == LiveRoomsSwitchUtils.zbId) {
                return id
            }
            return null
        } catch (e: CancellationException) {
            return null
        } catch (e: Exception) {
        }
        if (coroutineContext.isActive && fromScan == scanAccount()) {
            ToastUtils.show("切换直播间失败，请稍后重试")
        }
        return null
    }

    private suspend fun runCheckUserNativePlayer(url: String, mContext: Activity) {
        Logger.i(TAG, "checkUserNativePlayer==222")
        H5TopicLiveActivity.start(mContext, url)
    }

    private suspend fun runGetClipboardData() {
    }

    private suspend fun runGetTopicInfo(isGray: Boolean, url: String, topicId: String, context: Activity) {
        // Route matching runs on IO. The chosen screen is started on Main: a Flutter page tagged
        // "topic" when a route matches, otherwise the web screen.
        val topicRoute = TopicRouter.match(url, LiveRoomsSwitchUtils.zbId, isGray)
        if (!coroutineContext.isActive) return
        Logger.i(TAG, "getTopicInfo== topicId is $topicId ; url is $url")
        withContext(Dispatchers.Main) {
            if (topicRoute != null) {
                startFlutterActivity(context, FlutterPageSpec(topicRoute.route, "topic", topicRoute.arguments))
            } else {
                H5TopicLiveActivity.start(context, url)
            }
        }
    }

    private suspend fun runLogout(mContext: Activity) {
        startLoginActivity(mContext, hideBackBtn = false)
    }

    private suspend fun runShowH5TopicInDialog(capturedZbId: String?, source: String, topic: String, capturedAccount: Triple<String, String, Boolean>, capturedVersion: Long, fragmentManager: FragmentManager) {
        // 账号、直播间或请求版本已变化时不再弹出
        if (!coroutineContext.isActive || capturedAccount != scanAccount() || capturedVersion != LiveRoomsSwitchUtils.requestVersion || capturedZbId != LiveRoomsSwitchUtils.zbId) return
        Logger.log("=========startH5TopicLiveActivity")
        withContext(Dispatchers.Main) { DialogManager.getInstance().showTopicDialog(topic, fragmentManager) }
    }

    private suspend fun runShowH5TopicInDialog2(topic: String, source: String, fragmentManager: FragmentManager) {
        Logger.log("=======打开话题弹窗==333=$source")
        // Both callers pass the same string as topic and source, so showing source displays the
        // requested topic.
        withContext(Dispatchers.Main) { DialogManager.getInstance().showTopicDialog(source, fragmentManager) }
    }

    private suspend fun runStartGuidanceActivity(context: Context, result: Continuation<Boolean>) {
        context.startActivity(Intent(context, GuidanceActivity::class.java))
        // Resumes startGuidanceActivity's suspended caller once the activity has been requested.
        result.resume(true)
    }

    /**
     * 属性
     */
    val mIntentScanAppCodeFlow: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow<Boolean>() }
    /**
     * Holds the Job of the latest topic-dialog request. Cancelling this context cancels that job.
     */
    var launchH5Topic: CoroutineContext? = null

    fun startPushSetActivity(mContext: Context) {
        // The intent is built with the application context but started from the caller's context.
        mContext.startActivity(Intent(AppContextHolder.getContext(), PushSetActivity::class.java))
    }

    fun startManageSettingsActivity(mContext: Context) {
        mContext.startActivity(Intent(mContext, ManageSettingsActivity::class.java))
    }

    fun startSoftwareSettingsActivity(mContext: Context) {
        mContext.startActivity(Intent(mContext, SoftwareSettingsActivity::class.java))
    }

    fun startBindInvitationCodeActivity(context: Context, type: Boolean) {
        val intent = Intent(context, BindInvitationCodeActivity::class.java)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    fun startBindWxPhoneActivity(mContext: Context, mLoginInfoEntity: LoginInfoEntity, type: Int) {
        val intent = Intent(mContext, BindWxPhoneActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("loginInfoEntity", mLoginInfoEntity)
        mContext.startActivity(intent)
    }

    fun startPrivacyPolicyActivity(mContext: Context, url: String) {
        PrivacyPolicyActivity.start(mContext, url,false)
    }

    fun checkUserNativePlayer(context: Activity, url: String) {
        CoroutineScope(Dispatchers.IO).launch { runCheckUserNativePlayer(url, context) }
    }

    fun getTopicInfo(context: Activity, topicId: String, url: String, isGray: Boolean = true) {
        Logger.i(TAG, "topicId==$topicId")
        // Empty, "0" and the literal "null" count as missing ids. The event is reported and the
        // URL opens directly in the web screen, without route matching. Report failures are
        // swallowed so the page still opens.
        if (topicId.isEmpty() || topicId == "0" || topicId == "null") {
            try {
                LogUploadInfoUtils.uploadInfo(7102, "0", 0L, "&event=H5Player&info=获取不到话题-" + topicId + "&isGray=" + isGray + "&url=" + url + "&playerVersion=" + export.GetVersion())
            } catch (e: Exception) {}
            Logger.i(TAG, "getTopicInfo== topicId is $topicId")
            H5TopicLiveActivity.start(context, url)
            return
        }
        CoroutineScope(Dispatchers.IO).launch { runGetTopicInfo(isGray, url, topicId, context) }
    }

    fun logout(mContext: Activity) {
        JPushInterface.deleteAlias(mContext, 1)
        JPushInterface.cleanTags(AppContextHolder.getContext(), 1)
        DramaSignState.release()
        // Listeners are notified once before the session is cleared and again after it has been
        // reloaded.
        AccountStateNotifier.notifyChanged()
        // 退出登录时保留该标记
        val retainedFlag = UserSession.getRetainedFlag()
        LiveRoomsSwitchUtils.clear()
        UserSession.clear(AppContextHolder.getContext())
        AppCacheManager.clear(mContext)
        UserSession.setRetainedFlag(retainedFlag)
        LiveRoomsSwitchUtils.onAuditVersion()
        UserSession.reload()
        AccountStateNotifier.notifyChanged()
        // The login screen is started last, on Main, after all session state has been reset.
        CoroutineScope(Dispatchers.Main).launch { runLogout(mContext) }
    }

    fun isExternalOpenH5(uri: Uri?): Boolean {
        // Opaque URIs such as mailto: are rejected first because Uri query accessors throw on
        // them.
        if (uri != null && uri.isHierarchical) {
            val h5Type = uri.getQueryParameter("h5Type")
            if (h5Type == "003") {
                // Example: "?h5Type=003&h5Path=&h5Path=/a" gives "/a", so the result is true. For
                // 002 a non-empty topicPath is required instead; any other h5Type is false.
                val h5Path = uri.getQueryParameters("h5Path").firstOrNull { it.isNotEmpty() }
                if (!h5Path.isNullOrEmpty()) {
                    return true
                }
            }
            if (h5Type == "002") {
                val topicPath = uri.getQueryParameters("topicPath").firstOrNull { it.isNotEmpty() }
                return !topicPath.isNullOrEmpty()
            }
        }
        return false
    }

    /**
     * Compared with equals, so a change to any of the id, token or flag makes in-flight requests
     * stale.
     */
    internal fun scanAccount(): Triple<String, String, Boolean> = Triple(UserSession.getUserId(), UserSession.getToken(), UserSession.getRetainedFlag())


    fun startH5TopicLiveActivity(context: Activity, url: String, isGrayTopic: Boolean = false) {
        // Order matters: teen mode blocks everything, then a 2000 ms debounce, then Flutter topic
        // routes (tagged "scan"), then short-video routes, then the web-based fallbacks. A
        // rejected click opens nothing.
        if (TeenModeManager.isOpen()) {
            ToastUtils.show("当前处于青少年模式下，请勿查看敏感内容")
            return
        }
        if (isTopicFastClick(2000)) return

        val topicRoute = TopicRouter.match(url, LiveRoomsSwitchUtils.zbId, isGrayTopic)
        if (topicRoute != null) {
            startFlutterActivity(context, FlutterPageSpec(topicRoute.route, "scan", topicRoute.arguments))
            return
        }

        // A null room id is passed as an empty string.
        val shortVideoSpec = ShortVideoRoutes.fromUrl(url, LiveRoomsSwitchUtils.zbId ?: "")
        if (shortVideoSpec != null) {
            startFlutterActivity(context, shortVideoSpec)
            return
        }

        // Topic pages go through checkUserNativePlayer, which opens the same web screen from a
        // background coroutine. Other links open directly.
        if (WebViewConfig.isTopicPageUrl(url)) {  //属于话题连接，判断是否需要打开原生播放器
            Logger.i(TAG, "startH5TopicLiveActivity==话题链接，checkUserNativePlayer")
            checkUserNativePlayer(context, url)
        } else {  //不属于话题链接，直接打开链接
            Logger.i(TAG, "startH5TopicLiveActivity==不是话题链接，直接拉起链接")
            H5TopicLiveActivity.start(context, url)
        }
    }

    fun showH5TopicInDialog2(supportFragmentManager: FragmentManager, topic: String?) {
        Logger.log("=======打开话题弹窗==111=$topic")
        if (topic.isNullOrEmpty()) {
            return
        }
        Logger.log("=======打开话题弹窗===$topic")

        Logger.log("=======打开话题弹窗=555==$topic")
        // Unlike showH5TopicInDialog, no account or room snapshot is taken, so this dialog shows
        // even if the session changed while queued.
        launchH5Topic?.cancel()

        launchH5Topic = CoroutineScope(Dispatchers.IO).launch { runShowH5TopicInDialog2(topic, topic, fragmentManager = supportFragmentManager) }
    }

    fun getClipboardData(){
        CoroutineScope(Dispatchers.IO).launch {
            runGetClipboardData()
        }
    }

    /**
     * Only builds the scanner intent; the caller decides how to launch it. The config flag selects
     * QRCodeActivity when true and ScannerActivity otherwise.
     */
    fun startQRCodeScan(context: Context): Intent {
        val mOpenCVQRCode = ConfigUtils.MOpenCVQRCode
        return if (mOpenCVQRCode.value) {
            Intent(context, QRCodeActivity::class.java)
        } else {
            Intent(context, ScannerActivity::class.java)
        }
    }

    fun startFlutterActivity(context: Context, pageSpec: FlutterPageSpec) {
        // FlutterHostActivity builds the intent from the page spec, so route, source and arguments
        // travel with it.
        val intent = FlutterHostActivity.createIntent(context, pageSpec)
        context.startActivity(intent)
    }
}
