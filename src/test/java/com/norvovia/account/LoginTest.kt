package com.norvovia.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.home.ApiService
import app.share.UserSession
import appcontext.AppContextHolder
import com.norvovia.R
import com.norvovia.network.TestBackend
import com.norvovia.ui.login.BindWxPhoneActivity
import com.norvovia.ui.login.LoginActivity
import com.norvovia.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Issue 7, jobs 1, 2 and 4: phone, WeChat and one-tap login. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val stub get() = TestBackend.stub
    private val app get() = shadowOf(AppContextHolder.getApplication())
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        stub.account.appBasicSetting = JsonObject().apply { addProperty("loginMethod", 1) }
        System.clearProperty(WXAPIFactory.USER_PROPERTY)
    }

    @After
    fun tearDown() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        System.clearProperty(WXAPIFactory.USER_PROPERTY)
    }

    private fun idle(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    private fun <T : android.app.Activity> open(intent: Intent, cls: Class<T>): T =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    private fun openLogin() = open(Intent(AppContextHolder.getContext(), LoginActivity::class.java), LoginActivity::class.java)

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun View.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** Which user the server says the session's cookie belongs to. */
    private fun cookieOwner(): String? = runBlocking {
        ApiService.getCookieInfo(hashMapOf("cookieVal" to UserSession.getCookieVal())).dataObj?.id
    }

    private fun phoneLogin(login: LoginActivity, phone: String) {
        val root = login.window.decorView
        root.type(R.id.et_phone, phone)
        root.click(R.id.btn_send_code)
        idle { stub.smsCode(phone) != null }
        root.type(R.id.et_code, stub.smsCode(phone)!!)
        root.click(R.id.btn_login)
        idle { login.isFinishing }
    }

    @Test
    fun phoneLoginWithTheSmsCode() {
        val login = openLogin()
        val root = login.window.decorView
        val sent = stub.requests.count { it.endsWith("/api/sendSmsCode") }
        root.click(R.id.btn_send_code)
        idle { ShadowToast.getTextOfLatestToast() == "请输入手机号" }
        assertEquals(sent, stub.requests.count { it.endsWith("/api/sendSmsCode") })

        val phone = "13900000011"
        root.type(R.id.et_phone, phone)
        root.click(R.id.btn_send_code)
        idle { stub.smsCode(phone) != null }
        val code = stub.smsCode(phone)!!
        root.type(R.id.et_code, if (code == "000000") "000001" else "000000")
        root.click(R.id.btn_login)
        idle { ShadowToast.getTextOfLatestToast() == "登录失败" }
        assertFalse(UserSession.isLoggedIn())
        assertFalse(login.isFinishing)

        root.type(R.id.et_code, code)
        root.click(R.id.btn_login)
        idle { login.isFinishing }
        assertTrue(UserSession.isLoggedIn())
        assertEquals(UserSession.getUserId(), cookieOwner())
        // nothing below the login screen: home (the launcher) opens
        assertEquals("com.norvovia.ui.HomeActivity", app.nextStartedActivity.component?.className)
    }

    @Test
    fun wechatLoginOfAKnownUserAndOfANewOne() {
        var login = openLogin()
        login.window.decorView.click(R.id.btn_wechat)
        idle { app.peekNextStartedActivity() != null }
        open(app.nextStartedActivity, WXEntryActivity::class.java)
        idle { login.isFinishing }
        assertEquals("u-1", UserSession.getUserId())

        UserSession.clear(AppContextHolder.getContext())
        app.clearNextStartedActivities()
        System.setProperty(WXAPIFactory.USER_PROPERTY, "wx-union-new")
        login = openLogin()
        login.window.decorView.click(R.id.btn_wechat)
        idle { app.peekNextStartedActivity() != null }
        open(app.nextStartedActivity, WXEntryActivity::class.java)
        idle { app.peekNextStartedActivity() != null }
        val bind = app.nextStartedActivity
        assertEquals(BindWxPhoneActivity::class.java.name, bind.component?.className)
        assertFalse(UserSession.isLoggedIn())

        val binding = open(bind, BindWxPhoneActivity::class.java)
        val phone = "13900000012"
        binding.window.decorView.type(R.id.et_phone, phone)
        binding.window.decorView.click(R.id.btn_send_code)
        idle { stub.smsCode(phone) != null }
        binding.window.decorView.type(R.id.et_code, stub.smsCode(phone)!!)
        binding.window.decorView.click(R.id.btn_bind)
        idle { binding.isFinishing && login.isFinishing }
        assertTrue(UserSession.isLoggedIn())
        assertNotEquals("u-1", UserSession.getUserId())
        assertEquals("wx-union-new", UserSession.getUnionid())
        assertEquals(UserSession.getUserId(), cookieOwner())
    }

    @Test
    fun oneTapLoginWhenTheSettingAsksForIt() {
        stub.account.appBasicSetting = JsonObject().apply { addProperty("loginMethod", 2) }
        val login = openLogin()
        val oneTap = login.findViewById<View>(R.id.btn_one_tap)!!
        idle { oneTap.visibility == View.VISIBLE }
        oneTap.performClick()
        idle { login.isFinishing }
        assertEquals("u-1", UserSession.getUserId())
        assertEquals("u-1", cookieOwner())
    }
}
