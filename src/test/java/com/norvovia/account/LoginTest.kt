/*
 * Covers three ways to log in. Phone login refuses an empty number without a request, rejects a
 * wrong code, and accepts the issued one, then opens home. WeChat login finishes directly for the
 * default user u-1. With a new union id it sends the user to bind a phone and only then logs in.
 * One-tap login appears when loginMethod is 2. Each success checks that the server maps the saved
 * cookie to the session's user.
 */
package com.norvovia.account

import android.view.View
import app.share.UserSession
import appcontext.AppContextHolder
import com.norvovia.R
import com.norvovia.ui.login.BindWxPhoneActivity
import com.norvovia.web.idleUntil
import com.norvovia.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Phone, WeChat and one-tap login. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AccountFlowBase() {
    @Test
    fun phoneLoginWithTheSmsCode() {
        val login = openLogin()
        val root = login.window.decorView
        // Counting requests before the tap proves the empty-number tap sent none.
        val sent = stub.requests.count { it.endsWith("/api/sendSmsCode") }
        root.click(R.id.btn_send_code)
        idleUntil { ShadowToast.getTextOfLatestToast() == "请输入手机号" }
        assertEquals(sent, stub.requests.count { it.endsWith("/api/sendSmsCode") })

        val phone = "13900000011"
        root.type(R.id.et_phone, phone)
        root.click(R.id.btn_send_code)
        idleUntil { stub.smsCode(phone) != null }
        val code = stub.smsCode(phone)!!
        // Any code differing from the issued one fails. When the issued code is "000000", "000001"
        // is used instead.
        root.type(R.id.et_code, if (code == "000000") "000001" else "000000")
        root.click(R.id.btn_login)
        idleUntil { ShadowToast.getTextOfLatestToast() == "登录失败" }
        assertFalse(UserSession.isLoggedIn())
        assertFalse(login.isFinishing)

        root.type(R.id.et_code, code)
        root.click(R.id.btn_login)
        idleUntil { login.isFinishing }
        assertTrue(UserSession.isLoggedIn())
        // Checks that the server agrees the cookie belongs to the logged-in user.
        assertEquals(UserSession.getUserId(), cookieOwner())
        // nothing below the login screen: home (the launcher) opens
        assertEquals("com.norvovia.ui.HomeActivity", app.nextStartedActivity.component?.className)
    }

    @Test
    fun wechatLoginOfAKnownUserAndOfANewOne() {
        var login = openLogin()
        login.window.decorView.click(R.id.btn_wechat)
        // Waits until the login screen has started its WeChat intent, which is then opened as
        // WXEntryActivity.
        idleUntil { app.peekNextStartedActivity() != null }
        open(app.nextStartedActivity, WXEntryActivity::class.java)
        idleUntil { login.isFinishing }
        // With the property unset the WeChat account resolves to u-1.
        assertEquals("u-1", UserSession.getUserId())

        UserSession.clear(AppContextHolder.getContext())
        // Dropping earlier started intents makes the next peek see only this round's.
        app.clearNextStartedActivities()
        System.setProperty(WXAPIFactory.USER_PROPERTY, "wx-union-new")
        login = openLogin()
        login.window.decorView.click(R.id.btn_wechat)
        idleUntil { app.peekNextStartedActivity() != null }
        open(app.nextStartedActivity, WXEntryActivity::class.java)
        // For the new union id, WXEntryActivity starts the bind screen instead of logging in.
        idleUntil { app.peekNextStartedActivity() != null }
        val bind = app.nextStartedActivity
        assertEquals(BindWxPhoneActivity::class.java.name, bind.component?.className)
        assertFalse(UserSession.isLoggedIn())

        val binding = open(bind, BindWxPhoneActivity::class.java)
        val phone = "13900000012"
        binding.window.decorView.type(R.id.et_phone, phone)
        binding.window.decorView.click(R.id.btn_send_code)
        idleUntil { stub.smsCode(phone) != null }
        binding.window.decorView.type(R.id.et_code, stub.smsCode(phone)!!)
        binding.window.decorView.click(R.id.btn_bind)
        // Binding finishes both the bind and login screens, and the new user keeps the union id.
        idleUntil { binding.isFinishing && login.isFinishing }
        assertTrue(UserSession.isLoggedIn())
        assertNotEquals("u-1", UserSession.getUserId())
        assertEquals("wx-union-new", UserSession.getUnionid())
        assertEquals(UserSession.getUserId(), cookieOwner())
    }

    @Test
    fun oneTapLoginWhenTheSettingAsksForIt() {
        // Overrides the base setting so the login screen shows btn_one_tap once the setting loads.
        stub.account.appBasicSetting = JsonObject().apply { addProperty("loginMethod", 2) }
        val login = openLogin()
        val oneTap = login.findViewById<View>(R.id.btn_one_tap)!!
        idleUntil { oneTap.visibility == View.VISIBLE }
        oneTap.performClick()
        idleUntil { login.isFinishing }
        assertEquals("u-1", UserSession.getUserId())
        assertEquals("u-1", cookieOwner())
    }
}
