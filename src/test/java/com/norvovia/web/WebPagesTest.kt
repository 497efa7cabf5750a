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

/** Issue 5: the web page hosts and the live topic page. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private val protectedTopic = "https://shop-a.main-host.example/live/tvchat-501"
    private val plainTopic = "https://shop-b.api-host.example/live/tvchat-502"

    @Before
    fun setUp() {
        signIn()
    }

    /** Opens [url] the way the app does and returns the live topic page it started. */
    private fun openTopic(url: String, viaIntentUtils: Boolean = false): H5TopicLiveActivity {
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        passTopicOpenGuard()
        if (viaIntentUtils) IntentUtils.startH5TopicLiveActivity(home, url) else H5TopicLiveActivity.start(home, url)
        var started: Intent? = null
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        assertEquals(H5TopicLiveActivity::class.java.name, started!!.component?.className)
        return Robolectric.buildActivity(H5TopicLiveActivity::class.java, started!!).setup().get()
    }

    private fun page(activity: H5TopicLiveActivity) =
        activity.supportFragmentManager.fragments.first() as BaseWebViewFragment<*, *>

    private fun secured(activity: H5TopicLiveActivity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    @Test
    fun liveTopicPageOpensAndProtectsTheWindowWhenTheTopicSaysSo() {
        val activity = openTopic(protectedTopic, viaIntentUtils = true)
        val web = page(activity).getWebView()!!
        assertEquals(protectedTopic, shadowOf(web).lastLoadedUrl)
        idleUntil { secured(activity) }

        val plain = openTopic(plainTopic)
        idleUntil { plain.viewModel.recordProtect == false }
        assertFalse(secured(plain))
    }

    @Test
    fun systemHostWritesSessionCookiesAndUserAgent() {
        val activity = openTopic(plainTopic)
        val web = page(activity).getWebView()!!
        val cookies = CookieManager.getInstance().getCookie(plainTopic)
        assertTrue(cookies, cookies.contains("app_zbid=1001"))
        assertTrue(cookies, cookies.contains("app_token=${UserSession.getToken()}"))
        assertTrue(cookies, cookies.contains("${UserSession.getCookieKey()}=${UserSession.getCookieValue()}"))
        val ua = web.settings.userAgentString
        assertTrue(ua, ua.endsWith(" " + WebViewConfig.webUA))
    }

    @Test
    fun x5HostLoadsThePageWithCookiesAndUserAgent() {
        val started = Intent(RuntimeEnvironment.getApplication(), H5TopicLiveTbsActivity::class.java).putExtra("url", plainTopic)
        val activity = Robolectric.buildActivity(H5TopicLiveTbsActivity::class.java, started).setup().get()
        idleUntil()
        val fragment = activity.supportFragmentManager.fragments.first() as com.norvovia.ui.web.tbs.BaseTbsWebViewFragment<*, *>
        val web = fragment.getTbsWebView()!!
        assertEquals(plainTopic, fragment.webViewModel.url)
        val ua = web.settings.userAgentString
        assertEquals(1, Regex(Regex.escape(WebViewConfig.webUA)).findAll(ua).count())
        val cookies = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(plainTopic)
        assertTrue(cookies, cookies.contains("app_token=${UserSession.getToken()}"))
    }

    @Test
    fun dnsErrorsRetryTwiceThenTheFallbackDomainThenShowTheError() {
        val activity = openTopic(plainTopic)
        val fragment = page(activity)
        val web = fragment.getWebView()!!
        val client: WebViewClient = shadowOf(web).webViewClient
        val loads = mutableListOf<String>()
        fun fail(url: String) {
            client.onReceivedError(web, request(url), error(WebViewClient.ERROR_HOST_LOOKUP))
            loads += shadowOf(web).lastLoadedUrl
        }
        fail(plainTopic)
        fail(plainTopic)
        assertEquals(listOf(plainTopic, plainTopic), loads)
        fail(plainTopic)
        val fallback = loads.last()
        assertEquals(WebViewConfig.replaceDomainForFallback(plainTopic), fallback)
        fail(fallback)
        assertTrue(errorText(activity).contains("无法解析域名"))
    }

    @Test
    fun microphoneAskIsPromptedPerOriginAndTheAnswerRemembered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val activity = openTopic(plainTopic)
        val chrome = shadowOf(page(activity).getWebView()!!).webChromeClient
        val granted = mutableListOf<List<String>>()
        fun ask() = object : android.webkit.PermissionRequest() {
            override fun getOrigin() = android.net.Uri.parse("https://shop-b.api-host.example/")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<out String>) { granted += resources.toList() }
            override fun deny() {}
        }
        chrome.onPermissionRequest(ask())
        val prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertTrue(shadowOf(prompt).message.toString().contains("https://shop-b.api-host.example/ 想要使用您的麦克风"))
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { granted.size == 1 }
        assertEquals(listOf(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted[0])

        chrome.onPermissionRequest(ask())
        idleUntil { granted.size == 2 }
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() === prompt) // no second prompt
    }

    @Test
    fun pageBridgeHidesTheTopBarAndTurnsTheScreen() {
        val activity = openTopic(plainTopic)
        val fragment = page(activity)
        val bar = activity.findViewById<android.view.View>(com.norvovia.R.id.ll_title)
        fragment.jsBridge.setTopBar("0")
        idleUntil()
        assertEquals(android.view.View.GONE, bar!!.visibility)
        fragment.jsBridge.setOrientation("landscape")
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        fragment.jsBridge.logout()
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    private fun errorText(activity: AppCompatActivity): String {
        val texts = mutableListOf<String>()
        fun walk(v: android.view.View) {
            if (v is android.widget.TextView && v.visibility == android.view.View.VISIBLE) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts.joinToString("\n")
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
    }
}
