/*
 * Turns page-open requests from the Flutter side into native navigation. openNativePage dispatches
 * on request.page to private helpers, and each helper reads its parameters through stringParam,
 * booleanParam or linkTypeParam before starting a native activity, a Flutter host page, an H5 page
 * or a system intent. Two activity-result launchers are registered when the delegate is built, so
 * it has to be constructed during activity setup, before the activity is started.
 * pendingScanRegion carries the scan region from openScanBind to the scan result callback. The two
 * opening flags stop the WeChat and agent flows from running twice at once.
 */
package com.norvovia.flutter.bridge

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norvovia.R
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterNativePageRequest
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterHostActivity
import com.norvovia.flutter.navigation.MemberRoutes
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.DeviceOsUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.TeenModeManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.mine.HomeTopicSubscriptionResult
import app.mine.SubscribeStatus
import app.permission.PermissionRequester
import privatedomain.HomeApi
import app.privatedomain.ScanController
import app.prompt.PermissionRationale
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import vzan.live.chuan_shan_jia.activity.ShortPlayCollectionListActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayUnlockListActivity
import app.wxlogin.WeChatAuthDialog

class FlutterBridgeHostDelegate(
    val activity: FragmentActivity,
    private val onClose: () -> Unit
) {

    /**
     * Handles the QR scanner result. A blank result or a missing region (for example a cancelled
     * scan) ends here with nothing done.
     */
    private val scanBindLauncher =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val region = pendingScanRegion
            // Cleared before the checks, so a cancelled scan also drops the region and a later
            // scan cannot reuse it.
            pendingScanRegion = null
            val scannedText = result.data?.getStringExtra("scan_result")
            if (scannedText.isNullOrBlank() || region == null) {
                return@registerForActivityResult
            }
            activity.lifecycleScope.launch {
                // With no current room selected, an empty zbid is passed on.
                val zbid = LiveRoomsSwitchUtils.getZBId().orEmpty()
                ScanController.handleScanResult(scannedText, region, zbid, activity)
            }
        }

    /**
     * When the room list returns RESULT_OK, warms up the Flutter home for the room just picked.
     * Any other result code does nothing.
     */
    private val roomListLauncher =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult

            // A null room info, a missing id or a blank id stops the preload before anything is
            // launched.
            val switchedShopSwitch = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value
                ?.mShopSwitch
                ?.id
                ?.takeIf(String::isNotBlank)
                ?: return@registerForActivityResult
            // Snapshot of who is signed in when the result arrives. It is compared again after
            // each suspension, so a logout or account switch in between cancels the preload.
            val switchedIdentity = Triple(
                UserSession.userId(),
                UserSession.shopId(),
                UserSession.isAgent()
            )

            activity.lifecycleScope.launch {
                try {
                    if (switchedIdentity != Triple(
                            UserSession.userId(),
                            UserSession.shopId(),
                            UserSession.isAgent()
                        )
                    ) {
                        return@launch
                    }
                    // awaitInitialization suspends. A false result means the engine is not ready,
                    // so nothing is preloaded.
                    if (!FlutterEngineManager.awaitInitialization()) {
                        return@launch
                    }
                    // Checked again after the wait because the coroutine, the activity, the
                    // selected room or the signed-in identity may all have changed. The room id
                    // must still equal the one read from the result.
                    if (!isActive ||
                        activity.isFinishing ||
                        activity.isDestroyed ||
                        LiveRoomsSwitchUtils.getZBId() != switchedShopSwitch ||
                        switchedIdentity != Triple(
                            UserSession.userId(),
                            UserSession.shopId(),
                            UserSession.isAgent()
                        )
                    ) return@launch
                    FlutterEngineManager.preloadHome(switchedShopSwitch)
                } catch (ce: CancellationException) {
                    return@launch
                } catch (e: Exception) {
                    // Only the exception class name is logged, not its message.
                    Logger.error("FlutterBridge", "直播间首页预热失败: ${e::class.java.simpleName}")
                }
            }
        }

    /**
     * One of "0", "1" or "2". It is set only once camera permission is granted and is read once by
     * scanBindLauncher.
     */
    private var pendingScanRegion: String? = null
    /**
     * True while the authorization dialog coroutine runs. It is reset in that coroutine's finally
     * block.
     */
    private var openingWechatAuthorization = false
    private var openingAgentCenter = false

    fun close() = onClose()

    /**
     * Does nothing when a session already exists. Otherwise it starts the login screen and closes
     * the host. The route argument is not read.
     */
    fun requestLogin(route: String?) {
        if (UserSession.isLoggedIn()) return
        IntentUtils.startLoginActivity(activity)
        onClose()
    }

    fun homeComponentCapabilities(): Set<String> = defaultHomeComponentCapabilities()

    /**
     * Always reports quick switching as disabled, so no room list is sent.
     */
    fun getQuickSwitchRooms(callback: (Map<String, Any?>) -> Unit) {
        callback(mapOf("enabled" to false))
    }

    /**
     * Always reports failure. An exception thrown by the callback is logged and not propagated.
     */
    fun switchQuickSwitchRoom(id: String, callback: (Boolean) -> Unit) {
        runCatching { callback(false) }
            .onFailure { Logger.error("FlutterBridge", "切房结果回调失败: ${it::class.java.simpleName}") }
    }

    fun subscribeHomeTopic(request: FlutterHomeTopicSubscriptionRequest, callback: (FlutterHomeTopicSubscriptionResult) -> Unit) {
        callback(FlutterHomeTopicSubscriptionResult.unsupported())
    }

    /**
     * Page names are matched exactly. An unknown name still opens as H5 when the request carries a
     * non-blank url string.
     */
    fun openNativePage(request: FlutterNativePageRequest) {
        Logger.debug("====request==$request")
        when (request.page) {
            "searchList" -> {
                openSearchList(request)
            }

            "goodsList" -> {
                openGoodsList(request)
            }

            "orderList" -> {
                openOrderList(request)
            }

            "flutterGoodsDetail" -> {
                openGoodsDetail(request)
            }

            "navigate" -> {
                navigate(request)
            }

            "h5" -> {
                openH5(request)
            }

            "h5path" -> {
                openH5Path(request)
            }

            "refund" -> {
                openRefund(request)
            }

            "tel" -> {
                openTel(request)
            }

            "settings" -> {
                openSettings()
            }

            "cart" -> {
                openCart(request)
            }

            "shop" -> {
                openShop(request)
            }

            "agent" -> {
                openAgent(request)
            }

            "roomList" -> {
                openRoomList()
            }

            "openMap" -> {
                openMap(request)
            }

            "openBrowser" -> {
                openBrowser(request)
            }

            "selfVerify" -> {
                openSelfVerify()
            }

            "scanBind" -> {
                openScanBind(request)
            }

            "share" -> {
                openShare(request)
            }

            "wechatAuth" -> {
                openWechatAuthorization()
            }

            "dramaCenter" -> {
                openDramaCenter(request)
            }

            "flutterPage" -> {
                openFlutterPage(request)
            }

            else -> {
                // Only a String value counts here. A url given as another type falls through to
                // the toast.
                val url = request.params["url"] as? String
                if (!url.isNullOrBlank()) {
                    openH5(request)
                } else {
                    ToastUtils.show("Flutter 请求打开未知原生页面：${request.page}")
                }
            }
        }
    }

    /**
     * Returns false when MemberRoutes cannot map the url, so the caller can handle it some other
     * way. On success it starts the Flutter activity and tells the callback "close".
     */
    fun openMemberRegistration(
        url: String,
        bootstrap: FlutterBootstrapContext,
        callback: (String) -> Unit
    ): Boolean {
        val spec = MemberRoutes.fromUrl(url, LiveRoomsSwitchUtils.getZBId().orEmpty())
            ?: return false
        IntentUtils.startFlutterActivity(activity, spec)
        callback("close")
        return true
    }

    private fun openAgent(request: FlutterNativePageRequest) {
        // Direct path: without useNativeAgentFlow, the given url is opened with the uid. An empty
        // url does nothing.
        if (!booleanParam(request, "useNativeAgentFlow")) {
            val url = stringParam(request, "url").takeIf { it.isNotEmpty() }
                ?: return
            IntentUtils.startAgentActivity(activity, url, UserSession.uid())
            return
        }

        // Uses the request's zbId first and the current room second. If both are empty it shows a
        // toast, and the return inside the inline ifEmpty exits openAgent.
        val zbId = stringParam(request, "zbId").ifEmpty {
            LiveRoomsSwitchUtils.getZBId().orEmpty()
        }
            .ifEmpty {
                ToastUtils.show("直播间参数错误")
                return
            }
        val isAgentUrl = booleanParam(request, "isAgent")
        // Re-entry guard: while set, further agent requests are ignored. It is reset in finally
        // once the flow ends.
        if (openingAgentCenter) return
        // Set before launch and cleared in finally, so a failed or cancelled flow still allows a
        // later request.
        openingAgentCenter = true
        activity.lifecycleScope.launch {
            try {
                openAgentFlow(zbId, this@FlutterBridgeHostDelegate, isAgentUrl)
            } finally {
                openingAgentCenter = false
            }
        }
    }

    /**
     * Boolean values pass through. For numbers, only the integer part counts: 2 gives true, 0.5
     * truncates to 0 and gives false. Strings must be exactly "true" or "false", because the check
     * is case-sensitive, so "TRUE" or "1" gives false. A missing key also gives false.
     */
    private fun booleanParam(request: FlutterNativePageRequest, key: String): Boolean {
        return when (val value = request.params[key]) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            null -> false
            else -> value.toString().toBooleanStrictOrNull() ?: false
        }
    }

    /**
     * Appends the uid query parameter with the right separator. For example "/agent?x=1" with uid
     * 42 becomes "/agent?x=1&uid=42", while "/agent" becomes "/agent?uid=42". The lead source is
     * the agent name for agent urls and the uid otherwise.
     */
    private fun launchAgentPage(targetUrl: String, isAgentUrl: Boolean) {
        val uid = UserSession.uid()
        val leadSource = if (isAgentUrl) {
            UserSession.agentName().orEmpty()
        } else {
            uid
        }
        val separator = if (targetUrl.contains("?")) "&" else "?"
        val finalUrl = "$targetUrl$separator" + "uid=$uid"
        IntentUtils.startAgentActivity(activity, finalUrl, leadSource)
    }

    private fun openRoomList() {
        // The result comes back to roomListLauncher, which may preload the new room's home.
        roomListLauncher.launch(ShopLiveSwitchActivity.createIntent(activity))
    }

    /**
     * ACTION_DIAL only fills in the dialer, so it needs no call permission. Any failure to start
     * it shows a toast.
     */
    private fun openTel(request: FlutterNativePageRequest) {
        val phone = stringParam(request, "phone")
        if (phone.isEmpty()) {
            ToastUtils.show("电话号码不能为空")
            return
        }

        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            activity.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.show("无法打开拨号界面")
        }
    }

    private fun openSettings() {
        IntentUtils.startSoftwareSettingsActivity(activity)
    }

    /**
     * A route is required, and a missing, non-string or blank route ends silently. Keyword and
     * zbId are always passed, as empty strings when absent.
     */
    private fun openSearchList(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
            ?: return
        if (route.isBlank()) return
        openFlutterPage(
            FlutterPageSpec(
                route,
                "search_list",
                mapOf(
                    "keyword" to stringParam(request, "keyword"),
                    "zbId" to stringParam(request, "zbId")
                )
            )
        )
    }

    /**
     * classId, secondId and zbId are always present, possibly empty. The display options are
     * copied only when non-blank, as the raw value's toString (untrimmed), so true becomes "true".
     */
    private fun openGoodsList(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
            ?: return
        if (route.isBlank()) return
        openFlutterPage(
            FlutterPageSpec(
                route,
                "sortlist_second",
                buildMap {
                    put("classId", stringParam(request, "classId"))
                    put("secondId", stringParam(request, "secondId"))
                    put("zbId", stringParam(request, "zbId"))
                    listOf(
                        "listStyle", "openLivingStatus", "showSubscript",
                        "showTag", "showSubtitle", "showStock", "showPrice", "showSubPrice"
                    ).forEach { key ->
                        request.params[key]?.toString()?.takeIf { it.isNotBlank() }?.let { put(key, it) }
                    }
                }
            )
        )
    }

    /**
     * Uses a fixed route with no validation. Missing state values arrive as empty strings.
     */
    private fun openOrderList(request: FlutterNativePageRequest) {
        openFlutterPage(
            FlutterPageSpec(
                "/order",
                "order_list",
                mapOf(
                    "state" to stringParam(request, "state"),
                    "isGetRelationUser" to stringParam(request, "isGetRelationUser")
                )
            )
        )
    }

    /**
     * A goodsId is required. The room id is taken from "zbId" or, failing that, "zbid", is sent
     * under the key "zbid", and is omitted when both are empty.
     */
    private fun openGoodsDetail(request: FlutterNativePageRequest) {
        val goodsId = stringParam(request, "goodsId")
        if (goodsId.isEmpty()) {
            ToastUtils.show("商品参数错误")
            return
        }
        val zbId = stringParam(request, "zbId").takeIf(String::isNotEmpty)
            ?: stringParam(request, "zbid").takeIf(String::isNotEmpty)
        val params = buildMap {
            put("goodsId", goodsId)
            if (!zbId.isNullOrEmpty()) {
                put("zbid", zbId)
            }
        }
        val spec = FlutterPageSpec("/goods-detail", "sortlist_goods", params)
        activity.startActivity(FlutterHostActivity.createIntent(activity, spec))
    }

    /**
     * A plain path on the allow-list is handled in-app. Anything else, including full urls with a
     * scheme or host, goes to HomeApi.openNavigation with the raw parameters.
     */
    private fun navigate(request: FlutterNativePageRequest) {
        val flutterRoute = stringParam(request, "flutterRoute")
        val uri = Uri.parse(flutterRoute)
        // A query string does not change uri.path, so "/order?state=1" still matches "/order".
        // Both scheme and host must be absent.
        if (uri.scheme == null && uri.host == null && uri.path in setOf(
                "/goods-detail",
                "/order",
                "/short-video", "/short-video/home", "/short-video/success",
                "/sortlist", "/sortlist/goods",
                "/member/index",
                "/member/frame-register",
                "/member/privilege",
                "/member/discount",
                "/member/redPacket"
            )
        ) {
            // Only the exact "/sortlist" path goes to the native route. "/sortlist/goods"
            // continues to the teen-mode check.
            if (uri.path == "/sortlist") {
                HomeApi.openNativeRoute(activity, -1, stringParam(request, "link"), null)
                return
            }
            // Every allow-listed short-video path opens the link parameter as H5, not the Flutter
            // route.
            if (uri.path?.startsWith("/short-video") == true) {
                IntentUtils.startH5TopicLiveActivity(activity, stringParam(request, "link"))
                return
            }
            // In teen mode only link types 4 and 1000 get through. A missing or non-numeric
            // linkType gives null, which is not in the set, so it is blocked.
            if (linkTypeParam(request) !in setOf(4, 1000) && TeenModeManager.isOpen()) {
                ToastUtils.show("当前处于青少年模式下，请勿查看敏感内容")
                return
            }
            // Passes the full flutterRoute, query string included, to the Flutter page.
            openFlutterPage(FlutterPageSpec(flutterRoute, "home_flutter"))
            return
        }

        // Parameters that are not Strings reach openNavigation as null.
        HomeApi.openNavigation(
            activity,
            linkTypeParam(request),
            request.params["link"] as? String,
            request.params["domainUrl"] as? String,
            request.params["appId"] as? String,
            request.params["appUsername"] as? String,
            request.params["goodsId"] as? String,
            request.params["generalizeShopId"] as? String,
            request.params["agt"] as? String
        )
    }

    /**
     * Builds a relative order-list path for the current room and passes it together with the
     * current domain url.
     */
    private fun openSelfVerify() {
        val url =
            "/live/m/order/myorder?zbid=${LiveRoomsSwitchUtils.getZBId()}&tpid=0&isSelfVerification=true"
        HomeApi.openWebPage(activity, -1, url, LiveRoomsSwitchUtils.getDomainUrl())
    }

    /**
     * Returns at once while a dialog is already pending, so repeated taps show only one dialog.
     */
    private fun openWechatAuthorization() {
        if (openingWechatAuthorization) return
        openingWechatAuthorization = true
        activity.lifecycleScope.launch {
            try {
                val highlightedText =
                    activity.getString(R.string.h5_wechat_authorization_tip_content_highlight)
                val content = SpannableStringBuilder(
                    activity.getString(R.string.h5_wechat_authorization_tip_content)
                )
                // The highlighted text is coloured only when it is non-empty and found in the
                // content. Otherwise the plain text is shown.
                val highlightStart = content.indexOf(highlightedText)
                if (highlightedText.isNotEmpty() && highlightStart >= 0) {
                    content.setSpan(
                        ForegroundColorSpan(
                            activity.getColor(R.color.login_phone_wechat_authorization_tip_content_highlight_text_color)
                        ),
                        highlightStart, highlightStart + highlightedText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // showAndAwait suspends until the dialog closes. Flutter is notified only when it
                // returns true.
                if (WeChatAuthDialog.showAndAwait(content)) {
                    FlutterBridgeRegistry.notifyWechatAuthorizationCompleted()
                }
            } finally {
                // Reset in finally, so a cancelled scope also re-enables the dialog.
                openingWechatAuthorization = false
            }
        }
    }

    /**
     * Only urls whose scheme is exactly "http" or "https" are opened. Empty, relative or
     * other-scheme urls are ignored without a toast.
     */
    private fun openBrowser(request: FlutterNativePageRequest) {
        val url = stringParam(request, "url")
        val uri = Uri.parse(url)
        if (uri.scheme != "http" && uri.scheme != "https") return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (_: ActivityNotFoundException) {
            ToastUtils.show("无法打开浏览器")
        }
    }

    /**
     * A blank or non-string route is ignored silently.
     */
    private fun openCart(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (route.isNullOrBlank()) return
        openFlutterPage(FlutterPageSpec(route, "cart"))
    }

    private fun openAgentFlow(
        zbId: String,
        hostDelegate: FlutterBridgeHostDelegate,
        isAgentUrl: Boolean,
    ) {
    }

    /**
     * The url must be a non-blank String, or the request is dropped without feedback.
     */
    private fun openH5(request: FlutterNativePageRequest) {
        val url = request.params["url"] as? String ?: return
        if (url.isBlank()) return
        IntentUtils.startH5TopicLiveActivity(activity, url)
    }

    private fun openH5Path(request: FlutterNativePageRequest) {
        openH5RelativePath(request)
    }

    private fun openRefund(request: FlutterNativePageRequest) {
        openH5RelativePath(request)
    }

    /**
     * Shared by "h5path" and "refund". A missing leading slash is added, so "refund/detail"
     * becomes "/refund/detail" before it is passed with the current domain url.
     */
    private fun openH5RelativePath(request: FlutterNativePageRequest) {
        var url = request.params["url"] as? String ?: return
        if (url.isBlank()) return
        if (!url.startsWith("/")) {
            url = "/$url"
        }
        HomeApi.openWebPage(activity, -1, url, LiveRoomsSwitchUtils.getDomainUrl())
    }

    /**
     * Coordinates must arrive as numbers, so a string "30.5" ends silently. The label is the name,
     * or the address when the name is blank. For example 30.5, 120.2 with address "A B" gives
     * "geo:30.5,120.2?q=30.5,120.2(A%20B)".
     */
    private fun openMap(request: FlutterNativePageRequest) {
        val latitude = (request.params["latitude"] as? Number)?.toDouble() ?: return
        val longitude = (request.params["longitude"] as? Number)?.toDouble() ?: return
        val name = request.params["name"] as? String ?: ""
        val address = request.params["address"] as? String ?: ""
        val label = name.ifBlank { address }
        val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(label)})")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Shows a toast instead of starting the intent when no installed app resolves the geo uri.
        if (intent.resolveActivity(activity.packageManager) == null) {
            ToastUtils.show("未检测到可用的地图应用")
            return
        }
        activity.startActivity(intent)
    }

    /**
     * Only "collection" and "unlock" open a list. Any other page name shows a toast.
     */
    private fun openDramaCenter(request: FlutterNativePageRequest) {
        val pageName = stringParam(request, "pageName")
        val intent = when {
            pageName == "collection" ->
                ShortPlayCollectionListActivity.createIntent(activity)
            pageName == "unlock" ->
                ShortPlayUnlockListActivity.createIntent(activity)
            else -> null
        }
        if (intent == null) {
            ToastUtils.show("功能暂不可用")
            return
        }
        activity.startActivity(intent)
    }

    /**
     * A region outside "0", "1" and "2", including an empty one, becomes "0".
     */
    private fun openScanBind(request: FlutterNativePageRequest) {
        val region = stringParam(request, "region")
            .takeIf { it == "0" || it == "1" || it == "2" }
            ?: "0"
        PermissionRequester.with(activity).permission(Manifest.permission.CAMERA)
            .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
            .request { _, allGranted ->
                if (!allGranted) {
                    ToastUtils.show("需要相机权限才能扫码")
                    return@request
                }
                // Stored before launching so that the result callback can read it.
                pendingScanRegion = region
                scanBindLauncher.launch(IntentUtils.startQRCodeScan(activity))
            }
    }

    /**
     * Title and description lines are kept only when non-blank. For example title "T" and an empty
     * description give "T" followed by a newline and the url, and with neither the url alone is
     * shared.
     */
    private fun openShare(request: FlutterNativePageRequest) {
        val url = request.params["url"] as? String ?: return
        if (url.isBlank()) return
        val title = stringParam(request, "title")
        val description = stringParam(request, "description")
        val content = listOf(title, description)
            .filter { it.isNotBlank() }
            .joinToString(separator = "\n")
        val shareText = if (content.isBlank()) url else "$content\n$url"
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        try {
            activity.startActivity(Intent.createChooser(intent, "分享"))
        } catch (_: Exception) {
            ToastUtils.show("分享失败")
        }
    }

    private fun openShop(request: FlutterNativePageRequest) {
        val route = request.params["route"] as? String
        if (route.isNullOrBlank()) return
        openFlutterPage(FlutterPageSpec(route, "shop"))
    }

    /**
     * Shows a toast when toFlutterPageSpec returns null.
     */
    private fun openFlutterPage(request: FlutterNativePageRequest) {
        val spec = request.toFlutterPageSpec()
        if (spec == null) {
            ToastUtils.show("页面参数错误")
            return
        }
        openFlutterPage(spec)
    }

    private fun openFlutterPage(spec: FlutterPageSpec) {
        activity.startActivity(FlutterHostActivity.createIntent(activity, spec))
    }

    /**
     * Any value is converted with toString and trimmed, so 5 becomes "5" and " a " becomes "a". A
     * missing key or null gives "".
     */
    private fun stringParam(request: FlutterNativePageRequest, key: String): String {
        return request.params[key]?.toString()?.trim().orEmpty()
    }

    /**
     * Only numeric values count, so the string "4" gives null and 4.0 gives 4.
     */
    private fun linkTypeParam(request: FlutterNativePageRequest): Int? {
        return (request.params["linkType"] as? Number)?.toInt()
    }

    companion object {
        private const val PAGE_GOODS_DETAIL = "flutterGoodsDetail"

        /**
         * Contains "memberRegistration" only when DeviceOsUtils.isHuaweiNonPureHarmonyOs() is
         * true. Otherwise the set is empty.
         */
        fun defaultHomeComponentCapabilities(): Set<String> =
            buildSet {
                if (DeviceOsUtils.isHuaweiNonPureHarmonyOs()) {
                    add("memberRegistration")
                }
            }

        /**
         * Converts a native subscription result into the Flutter result by writing its status as a
         * lowercase string. The when has no else branch, so these four statuses must cover every
         * value it can receive.
         */
        private fun mapSubscribeHomeTopicResult(
            callback: (FlutterHomeTopicSubscriptionResult) -> Unit,
            result: HomeTopicSubscriptionResult
        ) {
            callback(
                FlutterHomeTopicSubscriptionResult(
                    when (result.statusValue) {
                        SubscribeStatus.SUBSCRIBED -> "subscribed"
                        SubscribeStatus.SUBMITTED -> "submitted"
                        SubscribeStatus.CANCELLED -> "cancelled"
                        SubscribeStatus.FAILED -> "failed"
                    },
                    result.subscribed,
                    result.messageText
                )
            )
        }
    }
}
