/*
 * Tests the invitation screen for a user logged in by phone before each test. The session is set
 * directly through ApiService, sending a code and saving the cookie the login returns. The screen
 * opened with type=true first shows the unbound relation text. An unknown code leaves the screen
 * open with a toast and no jdt_joined flag. The code u-1 sets the flag and finishes the screen,
 * and reopening shows the bound text with btn_join gone.
 */
package com.norvovia.account

import android.content.Context
import android.content.Intent
import android.view.View
import app.home.ApiService
import app.share.UserSession
import appcontext.AppContextHolder
import com.norvovia.R
import com.norvovia.network.TestBackend
import com.norvovia.ui.login.BindInvitationCodeActivity
import com.norvovia.web.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import android.widget.TextView

/** The invite relation is read; joining JDT with a code marks the session. */
@RunWith(RobolectricTestRunner::class)
class InvitationTest {
    @Before
    fun setUp() {
        TestBackend.stub
        runBlocking {
            val phone = "13900000005"
            ApiService.sendSmsCode(hashMapOf("phone" to phone))
            // The code comes from the stub's record for this phone, so the login succeeds without
            // the UI.
            UserSession.saveCookie(ApiService.loginByPhone(hashMapOf("phone" to phone, "code" to TestBackend.stub.smsCode(phone)!!)).dataObj!!)
        }
    }

    private fun open() = Robolectric.buildActivity(
        BindInvitationCodeActivity::class.java,
        Intent(AppContextHolder.getContext(), BindInvitationCodeActivity::class.java).putExtra("type", true),
    ).setup().get()

    /**
     * The flag defaults to false when the key is absent.
     */
    private fun jdtJoined() = AppContextHolder.getContext().getSharedPreferences("user_session", Context.MODE_PRIVATE).getBoolean("jdt_joined", false)

    @Test
    fun joiningWithACodeMarksTheSessionAndRecordsTheRelation() {
        val activity = open()
        val relation = activity.findViewById<TextView>(R.id.tv_relation)!!
        idleUntil { relation.text.isNotEmpty() }
        assertEquals("未绑定邀请关系", relation.text.toString())

        activity.findViewById<EditText>(R.id.et_invite_code)!!.setText("no-such-user")
        activity.findViewById<View>(R.id.btn_join)!!.performClick()
        // Waits only for some toast, then checks that nothing was stored and the screen stayed
        // open.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(jdtJoined())
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.et_invite_code)!!.setText("u-1")
        activity.findViewById<View>(R.id.btn_join)!!.performClick()
        // Finishing is the sign the join went through, and the flag must be set by then.
        idleUntil { activity.isFinishing }
        assertTrue(jdtJoined())

        // A second screen reads the relation afresh from the server.
        val again = open()
        idleUntil { again.findViewById<TextView>(R.id.tv_relation)!!.text.isNotEmpty() }
        assertEquals("已绑定邀请关系", again.findViewById<TextView>(R.id.tv_relation)!!.text.toString())
        assertEquals(View.GONE, again.findViewById<View>(R.id.btn_join)!!.visibility)
    }
}
