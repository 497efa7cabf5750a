/*
 * Robolectric tests of JPushActivity handling a notification click. click builds the JMessageExtra
 * payload with an h5 link to room 2002 and launches the activity. If no HomeActivity is in the
 * stack, it starts HomeActivity with the type and link, clears the badge and records the message
 * as opened. For a logged-out user it also saves the link and its zbid for after login. If a user
 * is logged in and HomeActivity exists, it switches to room 2002 and opens H5TopicLiveActivity on
 * the link.
 */
package com.norvovia.push

import android.content.Intent
import app.home.ApiService
import app.share.UserSession
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import com.norvovia.jpush.JPushActivity
import com.norvovia.network.TestBackend
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.ui.web.H5TopicLiveActivity
import app.share.ActivityStack
import com.norvovia.web.idleUntil
import org.junit.Before
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A notification click routes by its link and the app's state. */
@RunWith(RobolectricTestRunner::class)
class JPushActivityTest {
    private val link = "https://shop-b.api-host.example/live/m/page?zbid=2002"
    /**
     * This is a getter, so each read wraps the current application.
     */
    private val app get() = shadowOf(AppContextHolder.getApplication())

    @Before
    fun setUp() {
        // state that outlives a test: home screens other tests left in the stack, the open-page click guard
        generateSequence { ActivityStack.findActivity(HomeActivity::class.java) }.take(10).forEach { ActivityStack.onActivityDestroyed(it) }
        // setLong with a null target sets a static field; -100000 puts the last recorded click far
        // in the past for the guard.
        IntentUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -100_000L)
    }

    private fun click(msgId: String): JPushActivity {
        // n_extras holds a JSON string inside the payload, not a nested object.
        val payload = JSONObject().put("msg_id", msgId).put("rom_type", 0)
            .put("n_extras", JSONObject().put("type", "h5").put("link", link).toString())
        val intent = Intent(AppContextHolder.getContext(), JPushActivity::class.java).putExtra("JMessageExtra", payload.toString())
        return Robolectric.buildActivity(JPushActivity::class.java, intent).setup().get()
    }

    private fun login() = runBlocking {
        TestBackend.stub
        ApiService.sendSmsCode(hashMapOf("phone" to "13800000001"))
        // The code comes from the stub's record of the SMS it sent, and the login's data object is
        // saved as the session cookie.
        UserSession.saveCookie(ApiService.loginByPhone(hashMapOf("phone" to "13800000001", "code" to TestBackend.stub.smsCode("13800000001")!!)).dataObj!!)
    }

    @Test
    fun withoutHomeItStartsHomeWithTheContent() {
        JPushInterface.setBadgeNumber(AppContextHolder.getContext(), 3)
        val push = click("m-1")
        assertTrue(push.isFinishing)
        val home = app.nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals("h5", home.getStringExtra("type"))
        assertEquals(link, home.getStringExtra("content"))
        assertEquals(0, JPushInterface.getBadgeNumber(AppContextHolder.getContext()))
        assertTrue("m-1" in JPushInterface.getOpenedNotifications(AppContextHolder.getContext()))
        // logged out: the link waits for the login
        assertEquals(link, UserSession.getPendingH5Url())
        assertEquals("2002", UserSession.getPendingH5ZbId())
    }

    @Test
    fun loggedInWithHomeItSwitchesRoomAndOpensThePage() {
        login()
        runBlocking { LiveRoomsSwitchUtils.doSwitch("1001") }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        try {
            // This drops intents queued during HomeActivity's setup, so only those caused by the
            // click are read.
            app.clearNextStartedActivities()
            val push = click("m-2")
            idleUntil { push.isFinishing }
            assertEquals("2002", LiveRoomsSwitchUtils.getZBId())
            // Every started intent is drained, because the page need not be the first one started.
            val opened = generateSequence { app.nextStartedActivity }.toList()
            assertTrue(opened.any { it.getStringExtra(H5TopicLiveActivity.EXTRA_URL) == link })
        } finally {
            // Destroying the home activity keeps it from being left in ActivityStack for later
            // tests.
            home.pause().stop().destroy()
        }
    }
}
