/*
 * Checks under Robolectric that the consent dialog's two policy links and the settings screens
 * lead where they should. A click only queues an activity intent on the shadow application.
 * openedPolicy pops that intent, builds the policy page from it and reads the URL its web view
 * loaded, so each link check uses up exactly one queued intent.
 */
package com.norvovia.account

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.wxlogin.ProtocolDialog
import appcontext.AppContextHolder
import com.norvovia.R
import com.norvovia.ui.activity.ManageSettingsActivity
import com.norvovia.ui.activity.PushSetActivity
import com.norvovia.ui.activity.SoftwareSettingsActivity
import com.norvovia.ui.fragment.InfoCollectionPersonalFragment
import com.norvovia.ui.web.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The consent dialog's policy links open the policy page; the settings screens reach their entries. */
@RunWith(RobolectricTestRunner::class)
class PolicyAndSettingsTest {
    /**
     * A getter, so each use reads the shadow of the application that the current test runs.
     */
    private val app get() = shadowOf(AppContextHolder.getApplication())

    private fun openedPolicy(): String {
        val intent = app.nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component?.className)
        // The page is built from the popped intent, then the main looper is idled so the page's
        // load runs before its web view is read.
        val page = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(page.webView).lastLoadedUrl
    }

    @Test
    fun policyLinksOpenThePolicyPage() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = ProtocolDialog(host, null).apply { show() }
        val text = dialog.findViewById<TextView>(R.id.tv_protocol)!!
        // The test takes the first span as the user agreement link and the second as the privacy
        // link, as the asserts below check.
        val spans = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        spans[0].onClick(text)
        assertEquals("https://app.example/live/page/protocol?id=com.example.live&type=userAgreement", openedPolicy())
        spans[1].onClick(text)
        assertEquals("https://app.example/live/page/protocol?id=com.example.live&type=privacyAgreement", openedPolicy())
    }

    @Test
    fun settingsReachTheirEntries() {
        val context = AppContextHolder.getContext()
        val software = Robolectric.buildActivity(SoftwareSettingsActivity::class.java, Intent(context, SoftwareSettingsActivity::class.java)).setup().get()
        software.findViewById<View>(R.id.tv_msg_setting)!!.performClick()
        assertEquals(PushSetActivity::class.java.name, app.nextStartedActivity.component?.className)
        // Each nextStartedActivity call pops one intent, so clicks and reads must alternate in
        // this order.
        software.findViewById<View>(R.id.tv_manage_setting)!!.performClick()
        val manageIntent = app.nextStartedActivity
        assertEquals(ManageSettingsActivity::class.java.name, manageIntent.component?.className)

        val manage = Robolectric.buildActivity(ManageSettingsActivity::class.java, manageIntent).setup().get()
        manage.findViewById<View>(R.id.tv_privacy_policy)!!.performClick()
        assertEquals("https://app.example/live/page/protocol?id=com.example.live&type=privacyAgreement", openedPolicy())
        manage.findViewById<View>(R.id.tv_personal_info)!!.performClick()
        // Personal info opens as a fragment inside the manage screen, not as a new activity, so
        // the test checks the fragment manager instead of the start queue.
        assertEquals(1, manage.supportFragmentManager.fragments.filterIsInstance<InfoCollectionPersonalFragment>().size)
    }
}
