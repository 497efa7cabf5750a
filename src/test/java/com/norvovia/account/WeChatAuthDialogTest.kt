/*
 * Exercises WeChatAuthDialog.showAndAwait from a coroutine on the main dispatcher, the way a
 * suspending caller uses it. Each test shows the dialog and taps a button. For login it plays
 * WeChat's reply by building WXEntryActivity from the intent the app started. The Deferred then
 * completes true on login and false on refuse. Mode 0 signs the user in. Mode 1 only hands the
 * code to the caller's callback.
 */
package com.norvovia.account

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.share.ClickGuard
import app.share.UserSession
import app.wxlogin.WeChatAuthDialog
import appcontext.AppContextHolder
import com.norvovia.R
import com.norvovia.network.TestBackend
import com.norvovia.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The WeChat authorization dialog answers its caller. */
@RunWith(RobolectricTestRunner::class)
class WeChatAuthDialogTest {
    @Before
    fun setUp() {
        // A bare read, so its only effect is to initialize TestBackend's stub before the dialog
        // makes requests.
        TestBackend.stub
        // Clears the system property named by WXAPIFactory.USER_PROPERTY, so a value from another
        // test does not carry over.
        System.clearProperty(WXAPIFactory.USER_PROPERTY)
        // the click guard's last click is static; the clock restarts with every test
        ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, 0L)
        // showAndAwait is given no host, so an activity is already running before any test shows
        // the dialog.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    }

    private fun idle(done: () -> Boolean) {
        // Runs up to 500 rounds, each advancing the main looper clock by 600 ms, which is at most
        // 300 s of looper time. The 10 ms sleep gives work off the main thread time to finish.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    private fun show(mode: Int, codes: MutableList<String> = mutableListOf()): Deferred<Boolean> {
        // Dispatchers.Main runs on Robolectric's main looper, so the coroutine moves forward only
        // when idle drives that looper.
        val result = CoroutineScope(Dispatchers.Main).async { WeChatAuthDialog.showAndAwait("授权登录", mode) { codes += it } }
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        return result
    }

    /** WeChat answers by starting WXEntryActivity; the OS is played here. */
    private fun wechatAnswers() {
        val app = shadowOf(AppContextHolder.getApplication())
        idle { app.peekNextStartedActivity() != null }
        Robolectric.buildActivity(WXEntryActivity::class.java, app.nextStartedActivity).setup()
    }

    @Test
    fun loginReturnsTrueAndSignsIn() {
        val result = show(0)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_login)!!.performClick()
        wechatAnswers()
        idle { result.isCompleted }
        assertTrue(result.getCompleted())
        assertTrue(UserSession.isLoggedIn())
        assertEquals("u-1", UserSession.getUserId())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun refuseReturnsFalse() {
        val result = show(0)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_refuse)!!.performClick()
        idle { result.isCompleted }
        assertFalse(result.getCompleted())
        assertFalse(UserSession.isLoggedIn())
    }

    @Test
    fun codeModeHandsTheCodeToTheCallerAndResumesIt() {
        val codes = mutableListOf<String>()
        val result = show(1, codes)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_login)!!.performClick()
        wechatAnswers()
        idle { result.isCompleted }
        assertTrue(result.getCompleted())
        assertEquals(listOf("wx-code-wx-union-1"), codes)
        // Code mode does not sign in; handing the code to the caller is all it does.
        assertFalse(UserSession.isLoggedIn())
    }
}
