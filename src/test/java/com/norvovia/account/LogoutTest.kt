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
import cn.jpush.android.api.JPushInterface
import com.norvovia.ui.activity.SoftwareSettingsActivity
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

/** Issue 7, job 6: logout clears the session and shows login; another user then logs in. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val stub get() = TestBackend.stub
    private val app get() = shadowOf(AppContextHolder.getApplication())
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        stub.account.appBasicSetting = JsonObject().apply { addProperty("loginMethod", 1) }
        System.clearProperty(WXAPIFactory.USER_PROPERTY)
    }

    @After
    fun tearDown() = opened.reversed().forEach { it.pause().stop().destroy() }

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
    fun logoutClearsTheSessionAndAnotherUserLogsIn() {
        phoneLogin(openLogin(), "13800000001")
        assertEquals("u-1", UserSession.getUserId())
        JPushInterface.setAlias(AppContextHolder.getContext(), 1, "prod_u-1")
        JPushInterface.setTags(AppContextHolder.getContext(), 1, setOf("1001"))
        UserSession.setRetainedFlag(true)
        app.clearNextStartedActivities()

        val settings = open(Intent(AppContextHolder.getContext(), SoftwareSettingsActivity::class.java), SoftwareSettingsActivity::class.java)
        settings.window.decorView.click(R.id.tv_logout)
        idle { app.peekNextStartedActivity() != null }
        assertFalse(UserSession.isLoggedIn())
        assertTrue(UserSession.getRetainedFlag())
        assertEquals(null, JPushInterface.getAlias(AppContextHolder.getContext(), 1))
        assertTrue(JPushInterface.getAllTags(AppContextHolder.getContext(), 1).isEmpty())
        val next = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)

        phoneLogin(open(next, LoginActivity::class.java), "13900000013")
        assertNotEquals("u-1", UserSession.getUserId())
        assertEquals(UserSession.getUserId(), cookieOwner())
    }
}
