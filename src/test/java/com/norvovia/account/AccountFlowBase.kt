/*
 * Base for the account tests. Before each test it turns phone login on in the test backend's app
 * settings and clears the WeChat user property. It records every activity it opens so that
 * teardown can destroy them. phoneLogin types the phone, requests a code, waits until the backend
 * has issued one, enters it and waits for the login screen to finish. cookieOwner asks the server
 * whose id the saved cookie maps to.
 */
package com.norvovia.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.home.ApiService
import app.share.UserSession
import appcontext.AppContextHolder
import com.google.gson.JsonObject
import com.norvovia.R
import com.norvovia.network.TestBackend
import com.norvovia.ui.login.LoginActivity
import com.norvovia.web.idleUntil
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the login and logout tests share: the stand-in with phone login on, opened screens, and the phone login itself. */
abstract class AccountFlowBase {
    protected val stub get() = TestBackend.stub
    protected val app get() = shadowOf(AppContextHolder.getApplication())
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // loginMethod 1 is set for every test, and a test may replace it before opening the login
        // screen.
        stub.account.appBasicSetting = JsonObject().apply { addProperty("loginMethod", 1) }
        // Clearing the property on both sides keeps one test's WeChat user from reaching the next.
        System.clearProperty(WXAPIFactory.USER_PROPERTY)
    }

    @After
    fun tearDown() {
        // Newest first, each activity is paused, stopped and destroyed.
        opened.reversed().forEach { it.pause().stop().destroy() }
        System.clearProperty(WXAPIFactory.USER_PROPERTY)
    }

    protected fun <T : android.app.Activity> open(intent: Intent, cls: Class<T>): T =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    protected fun openLogin() = open(Intent(AppContextHolder.getContext(), LoginActivity::class.java), LoginActivity::class.java)

    protected fun View.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    protected fun View.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** Which user the server says the session's cookie belongs to. */
    protected fun cookieOwner(): String? = runBlocking {
        // Null when the server returns no data object.
        ApiService.getCookieInfo(hashMapOf("cookieVal" to UserSession.getCookieVal())).dataObj?.id
    }

    protected fun phoneLogin(login: LoginActivity, phone: String) {
        val root = login.window.decorView
        root.type(R.id.et_phone, phone)
        root.click(R.id.btn_send_code)
        idleUntil { stub.smsCode(phone) != null }
        root.type(R.id.et_code, stub.smsCode(phone)!!)
        root.click(R.id.btn_login)
        // The login screen finishing is what marks the login as complete.
        idleUntil { login.isFinishing }
    }
}
