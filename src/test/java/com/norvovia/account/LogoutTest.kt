/*
 * Runs an account cycle: a phone login, a logout from the software settings screen, then a second
 * phone login on the login screen that logout started. The helpers phoneLogin, openLogin, open,
 * click, cookieOwner and app come from AccountFlowBase.
 */
package com.norvovia.account

import android.content.Intent
import app.share.UserSession
import appcontext.AppContextHolder
import com.norvovia.R
import cn.jpush.android.api.JPushInterface
import com.norvovia.ui.activity.SoftwareSettingsActivity
import com.norvovia.ui.login.LoginActivity
import com.norvovia.web.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logout clears the session and shows login; another user then logs in. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest : AccountFlowBase() {
    @Test
    fun logoutClearsTheSessionAndAnotherUserLogsIn() {
        phoneLogin(openLogin(), "13800000001")
        assertEquals("u-1", UserSession.getUserId())
        // The alias and tags set under sequence 1 give the logout asserts something to see
        // cleared.
        JPushInterface.setAlias(AppContextHolder.getContext(), 1, "prod_u-1")
        JPushInterface.setTags(AppContextHolder.getContext(), 1, setOf("1001"))
        // Set so the test can show that logout keeps this flag while it clears the session.
        UserSession.setRetainedFlag(true)
        // Empties the started-activity queue, so the next entry is the one that logout starts.
        app.clearNextStartedActivities()

        val settings = open(Intent(AppContextHolder.getContext(), SoftwareSettingsActivity::class.java), SoftwareSettingsActivity::class.java)
        settings.window.decorView.click(R.id.tv_logout)
        idleUntil { app.peekNextStartedActivity() != null }
        assertFalse(UserSession.isLoggedIn())
        assertTrue(UserSession.getRetainedFlag())
        assertEquals(null, JPushInterface.getAlias(AppContextHolder.getContext(), 1))
        assertTrue(JPushInterface.getAllTags(AppContextHolder.getContext(), 1).isEmpty())
        val next = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)

        phoneLogin(open(next, LoginActivity::class.java), "13900000013")
        assertNotEquals("u-1", UserSession.getUserId())
        // The session cookie must follow the new user, not the one who logged out.
        assertEquals(UserSession.getUserId(), cookieOwner())
    }
}
