/*
 * Robolectric tests for the web page hosts: the system WebView topic page, the X5 pages, the
 * open-link fragments and the shop tab in the home screen. They cover session cookies and user
 * agent, the secure-window flag and the page bridge. They also cover DNS-error retries with a
 * domain fallback, microphone prompts, renderer loss, and file choosing through PictureSelector
 * and the in-app camera. setUp signs in before each test. openTopic starts the topic page the way
 * the app does, catches the intent that start produced and builds that activity, so most tests
 * share one start path. The helpers at the end build fake WebView requests and errors and gather
 * visible text.
 */
package com.norvovia.web

import android.content.Intent
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.share.UserSession
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.ui.web.tbs.H5TopicLiveTbsActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.WebViewConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web page hosts and the live topic page. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /**
     * The first is expected to set FLAG_SECURE on the window; the second is expected to end with
     * recordProtect false.
     */
    private val protectedTopic = "https://shop-a.main-host.example/live/tvchat-501"
    private val plainTopic = "https://shop-b.api-host.example/live/tvchat-502"

    @Before
    fun setUp() {
        signIn()
        com.norvovia.mine.forgetFileProviderRoots()
    }

    /** Opens [url] the way the app does and returns the live topic page it started. */
    private fun openTopic(url: String, viaIntentUtils: Boolean = false): H5TopicLiveActivity {
        // A bare activity serves only as the context the page is started from.
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        passTopicOpenGuard()
        // There are two entry points to the same page; the test can pick either.
        if (viaIntentUtils) IntentUtils.startH5TopicLiveActivity(home, url) else H5TopicLiveActivity.start(home, url)
        var started: Intent? = null
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        // Confirms the start targets the system-WebView page, not the X5 one.
        assertEquals(H5TopicLiveActivity::class.java.name, started!!.component?.className)
        // Built from the caught intent so the page gets exactly the extras the app put in.
        return Robolectric.buildActivity(H5TopicLiveActivity::class.java, started!!).setup().get()
    }

    private fun page(activity: H5TopicLiveActivity) =
        activity.supportFragmentManager.fragments.first() as BaseWebViewFragment<*, *>

    /**
     * Infix `and` binds tighter than `!=`, so this reads (flags and FLAG_SECURE) != 0.
     */
    private fun secured(activity: H5TopicLiveActivity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    @Test
    fun liveTopicPageOpensAndProtectsTheWindowWhenTheTopicSaysSo() {
        val activity = openTopic(protectedTopic, viaIntentUtils = true)
        val web = page(activity).getWebView()!!
        // The page loads the URL unchanged.
        assertEquals(protectedTopic, shadowOf(web).lastLoadedUrl)
        // Polled because the secure flag is set only after the topic's settings arrive.
        idleUntil { secured(activity) }

        val plain = openTopic(plainTopic)
        // Waits until the page has decided against protection, so the assert below is not passing
        // early.
        idleUntil { plain.viewModel.recordProtect == false }
        assertFalse(secured(plain))
    }

    @Test
    fun systemHostWritesSessionCookiesAndUserAgent() {
        val activity = openTopic(plainTopic)
        val web = page(activity).getWebView()!!
        val cookies = CookieManager.getInstance().getCookie(plainTopic)
        // 1001 is the room from signIn's default in setUp.
        assertTrue(cookies, cookies.contains("app_zbid=1001"))
        assertTrue(cookies, cookies.contains("app_token=${UserSession.getToken()}"))
        assertTrue(cookies, cookies.contains("${UserSession.getCookieKey()}=${UserSession.getCookieValue()}"))
        val ua = web.settings.userAgentString
        // The app's agent string is appended after a space to WebView's own user agent.
        assertTrue(ua, ua.endsWith(" " + WebViewConfig.webUA))
    }

    @Test
    fun x5HostLoadsThePageWithCookiesAndUserAgent() {
        val fragment = x5Page()
        val web = fragment.getTbsWebView()!!
        // Read from the view model rather than the view, since only the system WebView is checked
        // for loaded URLs here.
        assertEquals(plainTopic, fragment.webViewModel.url)
        val ua = web.settings.userAgentString
        // Escaped so characters in the agent string match literally; exactly one match means the
        // suffix is not added twice.
        assertEquals(1, Regex(Regex.escape(WebViewConfig.webUA)).findAll(ua).count())
        // X5 keeps its own cookie store, separate from the system CookieManager checked above.
        val cookies = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(plainTopic)
        assertTrue(cookies, cookies.contains("app_token=${UserSession.getToken()}"))
    }

    private fun x5Page(): com.norvovia.ui.web.tbs.BaseTbsWebViewFragment<*, *> {
        // Built directly from an intent, so this path skips openTopic and the open guard.
        val started = Intent(RuntimeEnvironment.getApplication(), H5TopicLiveTbsActivity::class.java).putExtra("url", plainTopic)
        val activity = Robolectric.buildActivity(H5TopicLiveTbsActivity::class.java, started).setup().get()
        idleUntil()
        return activity.supportFragmentManager.fragments.first() as com.norvovia.ui.web.tbs.BaseTbsWebViewFragment<*, *>
    }

    /** The mini program's return message reaches the page as one string, whatever it holds. */
    @Test
    fun x5PageHandsTheMiniProgramsReturnMessageWhole() {
        val web = x5Page().getTbsWebView()!!
        // The response's extMsg holds an apostrophe, which would break a script that quoted it by
        // hand.
        common.EventBusHelper.post(com.vellevik.lib_base.bean.MessageEvent<Any>(655361, com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Resp().apply { extMsg = "it's paid" }))
        idleUntil()
        // The X5 view wraps a system WebView under Robolectric, so the script is read from that
        // view's shadow.
        val script = shadowOf(web.view as WebView).lastEvaluatedJavascript
        val call = "javascript:__VzanAppChannelMessage("
        assertTrue(script, script.startsWith(call) && script.endsWith(")"))
        // The argument must be a single JSON string literal; nextValue() as String fails if it is
        // an object or other value, and that string is then parsed as the message object.
        val argument = org.json.JSONTokener(script.substring(call.length, script.length - 1))
        val message = org.json.JSONObject(argument.nextValue() as String)
        // Nothing follows the string literal, so the message could not escape its argument.
        assertFalse(argument.more())
        assertEquals("miniAppBackToApp", message.getString("type"))
        assertEquals("it's paid", message.getString("params"))
    }

    @Test
    fun x5PageLetsGoOfAWebViewWhoseRendererDied() {
        val fragment = x5Page()
        val web = fragment.getTbsWebView()!!
        // Reports a crashed renderer to the client.
        val gone = object : com.tencent.smtt.sdk.WebViewClient.RenderProcessGoneDetail {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }
        // Returning true tells the engine the app handled the loss and should keep running.
        assertTrue(web.webViewClient.onRenderProcessGone(web, gone))
        assertEquals(null, fragment.getTbsWebView())
        // The dead view is both forgotten by the fragment and detached from the layout.
        assertEquals(null, web.parent)
        // The test passes only if a refresh with no WebView left does not throw.
        fragment.refreshPage()
    }

    /** Pages put on the back stack and shown again listen once, not once per view they had. */
    @Test
    fun openLinkPagesListenOnceAcrossViewRebuilds() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The same check runs for the system-WebView and the X5 open-link page.
        for (page in listOf(com.norvovia.ui.web.OpenLinkFragment.newInstance(plainTopic), com.norvovia.ui.web.tbs.TbsOpenLinkFragment.newInstance(plainTopic))) {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            idleUntil()
            // Collector counts taken after the first view is built.
            val audit = LiveRoomsSwitchUtils.mAuditVersionFlow.subscriptionCount.value
            val scan = IntentUtils.mIntentScanAppCodeFlow.subscriptionCount.value
            // Detaching and attaching destroys and rebuilds the fragment's view while keeping the
            // fragment.
            host.supportFragmentManager.beginTransaction().detach(page).commitNow()
            host.supportFragmentManager.beginTransaction().attach(page).commitNow()
            idleUntil()
            // Equal counts mean the rebuild added no second collector to either flow.
            assertEquals(audit, LiveRoomsSwitchUtils.mAuditVersionFlow.subscriptionCount.value)
            assertEquals(scan, IntentUtils.mIntentScanAppCodeFlow.subscriptionCount.value)
            // Removed so the next page in the loop starts from the same counts.
            host.supportFragmentManager.beginTransaction().remove(page).commitNow()
        }
    }

    @Test
    fun dnsErrorsRetryTwiceThenTheFallbackDomainThenShowTheError() {
        val activity = openTopic(plainTopic)
        val fragment = page(activity)
        val web = fragment.getWebView()!!
        val client: WebViewClient = shadowOf(web).webViewClient
        val loads = mutableListOf<String>()
        // Reports a host-lookup failure for a main-frame GET, then records whatever URL the
        // WebView loaded last in response.
        fun fail(url: String) {
            client.onReceivedError(web, request(url), error(WebViewClient.ERROR_HOST_LOOKUP))
            loads += shadowOf(web).lastLoadedUrl
        }
        fail(plainTopic)
        fail(plainTopic)
        // The first two failures reload the same URL.
        assertEquals(listOf(plainTopic, plainTopic), loads)
        fail(plainTopic)
        val fallback = loads.last()
        // The third failure loads the URL rewritten by replaceDomainForFallback.
        assertEquals(WebViewConfig.replaceDomainForFallback(plainTopic), fallback)
        fail(fallback)
        // A failure on the fallback stops retrying and shows the error text.
        assertTrue(errorText(activity).contains("无法解析域名"))
    }

    @Test
    fun microphoneAskIsPromptedPerOriginAndTheAnswerRemembered() {
        // The app-level permission is granted, so the only question left is the page prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val activity = openTopic(plainTopic)
        val chrome = shadowOf(page(activity).getWebView()!!).webChromeClient
        val granted = mutableListOf<List<String>>()
        // Every call builds a new request from the same origin.
        fun ask() = object : android.webkit.PermissionRequest() {
            override fun getOrigin() = android.net.Uri.parse("https://shop-b.api-host.example/")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<out String>) { granted += resources.toList() }
            override fun deny() {}
        }
        chrome.onPermissionRequest(ask())
        val prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        // The prompt names the origin that asked.
        assertTrue(shadowOf(prompt).message.toString().contains("https://shop-b.api-host.example/ 想要使用您的麦克风"))
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { granted.size == 1 }
        // Only the requested audio resource is granted.
        assertEquals(listOf(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted[0])

        chrome.onPermissionRequest(ask())
        idleUntil { granted.size == 2 }
        // The second request from that origin is granted from the remembered answer, and no new
        // dialog is created.
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() === prompt) // no second prompt
    }

    @Test
    fun pageBridgeHidesTheTopBarAndTurnsTheScreen() {
        val activity = openTopic(plainTopic)
        val fragment = page(activity)
        val bar = activity.findViewById<android.view.View>(com.norvovia.R.id.ll_title)
        // "0" hides the title bar.
        fragment.jsBridge.setTopBar("0")
        idleUntil()
        assertEquals(android.view.View.GONE, bar!!.visibility)
        fragment.jsBridge.setOrientation("landscape")
        // The orientation is applied at once, with no idle needed.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        fragment.jsBridge.logout()
        // Logout from the page first shows a dialog; the test only checks that one is shown.
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun shopTabLoadsTheRoomsMallAndReloadsOnASwitch_openLinkTopBarActs() {
        // Room 2002 is current before the home screen is built, so its shop tab loads that room's
        // mall.
        kotlinx.coroutines.runBlocking { LiveRoomsSwitchUtils.doSwitch("2002") }
        UserSession.markPrivacyAgreed()
        val home = Robolectric.buildActivity(com.norvovia.ui.HomeActivity::class.java).setup().get()
        // singleOrNull gives null when zero or several fragments are visible, for example during a
        // tab change.
        fun page() = home.supportFragmentManager.fragments.singleOrNull { it.isVisible } as? BaseWebViewFragment<*, *>
        fun loaded() = page()?.getWebView()?.let { shadowOf(it).lastLoadedUrl }
        idleUntil { loaded() == "https://shop-b.api-host.example/store" }
        val shop = page() as com.norvovia.ui.web.ShopMainFragment
        // A switch to another room with the same local menu: the shop page stays and loads that room's mall.
        val room = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value!!
        // A copy of the current room info with a new shop id and mall URL is pushed straight into
        // the backing flow, as a room switch would.
        LiveRoomsSwitchUtils._mLiveRoomInfoFlow.value = room.copy(mShopSwitch = room.mShopSwitch!!.copy(id = "2003", mallUrl = "https://shop-b.api-host.example/store-c"))
        idleUntil { loaded() == "https://shop-b.api-host.example/store-c" }
        // Identity check: the same fragment instance stayed and only reloaded.
        assertTrue(page() === shop)

        // Tab 1 is the open-link tab, which shows the same mall URL.
        home.getHomeBinding().llMenuTabs.getChildAt(1).performClick()
        idleUntil { page() is com.norvovia.ui.web.OpenLinkFragment && loaded() == "https://shop-b.api-host.example/store-c" }
        val top = page()!!.requireView()
        // Each tap moves the virtual clock 2 s first so taps are spaced out in time. It returns
        // the short class name of the activity the tap started, or null if none started.
        fun tap(id: Int): String? {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2))
            top.findViewById<android.view.View>(id)!!.performClick()
            idleUntil()
            return shadowOf(home).nextStartedActivity?.component?.shortClassName
        }
        // Camera permission is granted so the scan button can go on to start the scanner.
        shadowOf(home.application).grantPermissions(android.Manifest.permission.CAMERA)
        assertEquals(".ui.activity.SoftwareSettingsActivity", tap(com.norvovia.R.id.iv_setting))
        assertEquals(".ui.home.ShopLiveSwitchActivity", tap(com.norvovia.R.id.iv_switch))
        // The expected name comes from the intent IntentUtils.startQRCodeScan returns.
        assertEquals(IntentUtils.startQRCodeScan(home).component!!.shortClassName, tap(com.norvovia.R.id.iv_scan))
        val web = page()!!.getWebView()!!
        // History gets the mall page and then an item page, so back should land on the mall page.
        listOf("", "/item-1").forEach { shadowOf(web).pushEntryToHistory("https://shop-b.api-host.example/store-c$it") }
        tap(com.norvovia.R.id.iv_back)
        assertEquals("https://shop-b.api-host.example/store-c", web.url)

        // With X5 on, the open-link tab is the X5 page; its home button reloads the tab's link.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_session", 0).edit().putBoolean("web_tbs", true).commit()
        val x5Home = Robolectric.buildActivity(com.norvovia.ui.HomeActivity::class.java).setup().get()
        // Waits for three tabs to be built before tapping one.
        idleUntil { x5Home.getHomeBinding().llMenuTabs.childCount == 3 }
        x5Home.getHomeBinding().llMenuTabs.getChildAt(1).performClick()
        idleUntil()
        val x5 = x5Home.supportFragmentManager.fragments.single { it.isVisible } as com.norvovia.ui.web.tbs.TbsOpenLinkFragment
        x5.loadUrl("https://shop-b.api-host.example/store-c/item-1")
        // Spaces this tap from the earlier ones in virtual time.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2))
        x5.requireView().findViewById<android.view.View>(com.norvovia.R.id.iv_home)!!.performClick()
        // The home button puts the tab's own link back, dropping the item page.
        assertEquals("https://shop-b.api-host.example/store-c", x5.webViewModel.url)
    }

    /** What a page's `<input type="file">` asks the chooser for. */
    private fun chooserParams(mode: Int, accept: String, capture: Boolean = false) = object : android.webkit.WebChromeClient.FileChooserParams() {
        override fun getMode() = mode
        override fun getAcceptTypes() = arrayOf(accept)
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun imageChooserReturnsPicksWithinLimits_refusesOneOverWithItsToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permission.PermissionGroups.media().toTypedArray())
        val activity = openTopic(plainTopic)
        val web = page(activity).getWebView()!!
        val answers = mutableListOf<List<android.net.Uri>?>()
        // By the assertions below, this accept string allows at most 2 images of up to 1 MB each.
        val params = chooserParams(android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/v1_count_2_size_1")
        // The page asks; PictureSelector's gallery opens and later answers through the config it was given.
        fun choose(): com.luck.picture.lib.config.SelectorConfig {
            // Spaces each chooser request 1 s apart in virtual time.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1))
            // True means the chrome client took the callback. The callback records the picked
            // URIs, or null when nothing is returned.
            assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, { answers += it?.toList() }, params))
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            // nextStartedActivity consumes the gallery start that was just peeked.
            assertEquals(com.luck.picture.lib.basic.PictureSelectorSupporterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // The gallery's result and filter hooks are read from the global selector config set
            // up for this request.
            return com.luck.picture.lib.config.SelectorProviders.getInstance().selectorConfig
        }
        // Writes a file of exactly `bytes` bytes. path is a media-store style URI while
        // sandboxPath points at the real file, and the answer is built from sandboxPath.
        fun image(bytes: Int) = com.luck.picture.lib.entity.LocalMedia().apply {
            val file = java.io.File(activity.cacheDir, "pick-$bytes.jpg").apply { writeBytes(ByteArray(bytes)) }
            // Robolectric on JDK 17 can't close a provider's file descriptor, so the file is served as a plain stream.
            shadowOf(activity.contentResolver).registerInputStreamSupplier(files.FileUriUtils.pathToUri(file.path)) { file.inputStream() }
            path = "content://media/external/images/media/$bytes"
            sandboxPath = file.path
            mimeType = "image/jpeg"
            size = file.length()
        }
        val gallery = choose()
        val big = image(2 * 1024 * 1024)
        // true from the filter means the 2 MB image is rejected.
        assertTrue(gallery.onSelectFilterListener.onSelectFilter(big))
        assertTrue(gallery.onSelectLimitTipsListener.onSelectLimitTips(activity, big, gallery, 13))
        idleUntil()
        assertEquals("不支持发送超过1M的图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val small = image(1000)
        // A 1000-byte image passes the filter.
        assertFalse(gallery.onSelectFilterListener.onSelectFilter(small))
        gallery.onResultCallListener.onResult(arrayListOf(small, image(2000)))
        idleUntil { answers.size == 1 }
        // The callback gets the files' URIs from FileUriUtils.pathToUri in selection order.
        assertEquals(listOf(1000, 2000).map { files.FileUriUtils.pathToUri(image(it).sandboxPath) }, answers[0])

        // Three picks against a limit of 2: the page gets null and a toast names the limit.
        choose().onResultCallListener.onResult(arrayListOf(image(1000), image(2000), image(3000)))
        idleUntil { answers.size == 2 }
        assertEquals(null, answers[1])
        assertEquals("最多选择2张图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun captureRecordsUpToItsDurationAndReturnsTheClip_cancelReturnsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val activity = openTopic(plainTopic)
        val web = page(activity).getWebView()!!
        val answers = mutableListOf<List<android.net.Uri>?>()
        // By the label checked below, the "3" in this accept string is the 3-second recording
        // limit.
        val params = chooserParams(android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN, "video/v1_capture_3", capture = true)
        // Opens the chooser, catches the camera activity it started and builds it, then presses
        // the button with the given text. For "录制" it moves the clock and runs the looper 2 s
        // each, past the 3 s limit. It finally tears the activity down and returns the request
        // intent with the camera activity.
        fun capture(tap: String): Pair<Intent, com.vellevik.lib_base.base.NormalActivity> {
            assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, { answers += it?.toList() }, params))
            var asked: Intent? = null
            idleUntil { shadowOf(activity).nextStartedActivity?.also { asked = it } != null }
            val controller = Robolectric.buildActivity(com.vellevik.lib_base.base.NormalActivity::class.java, asked).setup()
            val camera = controller.get()
            val page = camera.supportFragmentManager.fragments.single() as com.vellevik.lib_base.camera.CameraFragment
            fun button(text: String) = (page.requireView() as android.view.ViewGroup).let { root ->
                (0 until root.childCount).map { root.getChildAt(it) }.first { it is android.widget.Button && it.text == text }
            }
            assertEquals("拍摄视频，最长 3 秒", ((page.requireView() as android.view.ViewGroup).getChildAt(0) as android.widget.TextView).text)
            button(tap).performClick()
            if (tap == "录制") {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2))
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            }
            // Both buttons end with the camera activity finishing.
            assertTrue(camera.isFinishing)
            controller.pause().stop().destroy()
            return asked!! to camera
        }

        // Recording stops by itself at the page's 3 seconds and hands the clip back as a FileProvider URI.
        val clip = java.io.File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(700) { it.toByte() }) }
        camera.CameraClips.feed(clip)
        val (asked, cameraPage) = capture("录制")
        val camera = shadowOf(cameraPage)
        assertEquals(android.app.Activity.RESULT_OK, camera.resultCode)
        val uri = camera.resultIntent.data!!
        assertEquals("com.norvovia.fileprovider", uri.authority)
        // The URI path after "/files/" maps to a file under filesDir.
        val saved = java.io.File(activity.filesDir, uri.path!!.substringAfter("/files/"))
        assertTrue(clip.readBytes().contentEquals(saved.readBytes()))
        // Robolectric on JDK 17 can't close a provider's file descriptor, so the file is served as a plain stream.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { saved.inputStream() }
        // Delivers the camera result back to the page's activity as a result for the original
        // request.
        shadowOf(activity).receiveResult(asked, camera.resultCode, camera.resultIntent)
        idleUntil { answers.size == 1 }
        // The page receives exactly the FileProvider URI.
        assertEquals(listOf(uri), answers[0])

        val (asked2, cancelledPage) = capture("取消")
        val cancelled = shadowOf(cancelledPage)
        assertEquals(android.app.Activity.RESULT_CANCELED, cancelled.resultCode)
        shadowOf(activity).receiveResult(asked2, cancelled.resultCode, cancelled.resultIntent)
        idleUntil { answers.size == 2 }
        // A cancelled capture answers the page with null.
        assertEquals(null, answers[1])
    }

    /**
     * Collects the text of every TextView whose own visibility is VISIBLE, walking the whole
     * window, one per line.
     */
    private fun errorText(activity: AppCompatActivity): String {
        val texts = mutableListOf<String>()
        fun walk(v: android.view.View) {
            if (v is android.widget.TextView && v.visibility == android.view.View.VISIBLE) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts.joinToString("\n")
    }

    /**
     * A main-frame GET, so the client treats the failure as a failed page load.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Only the code matters to the client; the description is fixed.
     */
    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
    }
}
