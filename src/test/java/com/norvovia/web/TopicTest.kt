/*
 * Robolectric tests that drive the live topic web page through its page bridge, view model and
 * dialogs against the test backend. They check which activities start, the session and room state,
 * and what the server records. Each test signs in first, which sets the starting room, then opens
 * the page with openPage. Helpers poll for started intents, click visible text and read the latest
 * dialog. Network work finishes off the main thread, so every step waits with idleUntil instead of
 * asserting at once. Steps that open a topic call passTopicOpenGuard first, so the repeat-open
 * guard does not drop them.
 */
package com.norvovia.web

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.home.ApiService
import app.share.UserSession
import cn.jpush.android.api.JPushInterface
import com.norvovia.dialog.H5TopicInDialog
import com.norvovia.network.TestBackend
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.viewmodel.HomeViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Topics, match links, account switch, binding and push, and the pages' `android` bridge. */
@RunWith(RobolectricTestRunner::class)
class TopicTest {
    /**
     * By the assertions below, watching topic 501 switches to room 1001 and its dialog offers the
     * login path, while 502 is the URL every openPage loads.
     */
    private val topic501 = "https://shop-a.main-host.example/live/tvchat-501"
    private val topic502 = "https://shop-b.api-host.example/live/tvchat-502"

    /**
     * Puts topic502 in the "url" extra and runs the activity through setup(). It returns the first
     * hosted fragment as the web page; the cast or first() throws if that fragment is missing or
     * of another type.
     */
    private fun openPage(): Pair<H5TopicLiveActivity, BaseWebViewFragment<*, *>> {
        val intent = Intent(RuntimeEnvironment.getApplication(), H5TopicLiveActivity::class.java).putExtra("url", topic502)
        val activity = Robolectric.buildActivity(H5TopicLiveActivity::class.java, intent).setup().get()
        return activity to activity.supportFragmentManager.fragments.first() as BaseWebViewFragment<*, *>
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call consumes one start and later
     * calls see later starts in order; also() captures it because the lambda must return a
     * Boolean.
     */
    private fun nextStarted(): Intent {
        var started: Intent? = null
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        // Safe to force: idleUntil throws before returning if no start ever appears.
        return started!!
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly, which includes
     * Buttons. The forced call throws if nothing matches, and the closing idleUntil() drains the
     * looper once.
     */
    private fun click(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(root)!!.performClick()
        idleUntil()
    }

    /**
     * Decor view of the most recently created dialog; the cast and window!! throw if no dialog
     * exists.
     */
    private fun dialogRoot(): View = (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView

    /**
     * Null until a fragment with that tag has been added.
     */
    private fun topicDialog(activity: FragmentActivity): H5TopicInDialog? =
        activity.supportFragmentManager.findFragmentByTag("H5TopicInDialog") as? H5TopicInDialog

    @Test
    fun topicLinkOpensTheDialogAndWatchSwitchesRoomAndOpensTheLivePage() {
        // Starting in room 2002 makes the later switch to 1001 observable.
        signIn(room = "2002")
        val (activity, page) = openPage()
        // a page recognising a topic link shows the topic's dialog (502 has an agent page: "进入")
        page.jsBridge.openHistoryTopic(topic502)
        // The safe calls treat a missing fragment or dialog as not shown yet.
        idleUntil { topicDialog(activity)?.dialog?.isShowing == true }
        // Dismissed so the next wait sees the second dialog, not this one.
        topicDialog(activity)!!.dismiss()
        idleUntil()
        // a shared topic link: the live topic dialog
        com.norvovia.utils.IntentUtils.showH5TopicInDialog(activity.supportFragmentManager, topic501)
        idleUntil { topicDialog(activity)?.dialog?.isShowing == true }
        click(dialogRoot(), "立即观看")
        // Watching goes on to open a topic page, so the clock is moved past the guard first.
        passTopicOpenGuard()
        idleUntil { LiveRoomsSwitchUtils.getZBId() == "1001" }
        val live = nextStarted()
        // The live page gets the topic URL with "?play=1" appended.
        assertEquals("https://shop-a.main-host.example/live/tvchat-501?play=1", live.getStringExtra("url"))

        // signed out: the topic is kept for after login
        UserSession.clear(activity)
        // A fresh page after clearing the session, so the dialog sees the signed-out state.
        val (again, _) = openPage()
        com.norvovia.utils.IntentUtils.showH5TopicInDialog(again.supportFragmentManager, topic501)
        idleUntil { topicDialog(again)?.dialog?.isShowing == true }
        click(dialogRoot(), "先登录再查看")
        // The topic the user tried to view is saved in the session for after login.
        assertEquals(topic501, UserSession.getPendingTopicUrl())
    }

    @Test
    fun scannedLinksGoWhereTheirLinkTypeSays() {
        signIn(room = "1001")
        val (_, page) = openPage()
        // The scans below open topic pages, so the guard is passed first.
        passTopicOpenGuard()
        // room 1001 has a native home: its topic pages open in the native (Flutter) topic route
        page.webViewModel.handleScanResult(page, "https://scan.example/q/m100")
        // Room 1001 was set by signIn, so code m100 goes to the native host activity.
        val topic = nextStarted()
        assertEquals("com.norvovia.flutter.navigation.FlutterHostActivity", topic.component?.className)
        // Loose check that the topic id appears somewhere in the extras' string form.
        assertTrue(topic.extras.toString(), topic.extras.toString().contains("501"))

        page.webViewModel.handleScanResult(page, "https://scan.example/q/m200")
        val agent = nextStarted()
        assertEquals("com.norvovia.ui.web.AgentActivity", agent.component?.className)
        // The agent address carries the signed-in user id; dataString or the extras serve only as
        // the failure message.
        assertTrue(agent.dataString ?: agent.extras.toString(), agent.extras.toString().contains("/agent/home?uid=${UserSession.getUserId()}"))

        // another room's agent code: confirm, then switch and bind
        page.webViewModel.handleScanResult(page, "https://scan.example/q/m300")
        // Code m300 belongs to another room, so a confirm dialog appears instead of a start.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(dialogRoot(), "绑定并跳转")
        // Bindings are kept as "room:code" strings; polled because the bind call finishes off the
        // main thread.
        idleUntil { TestBackend.stub.bindingsOf(UserSession.getUserId()).contains("2002:agent-code-300") }
        // Confirming also switched the current room to 2002.
        assertEquals("2002", LiveRoomsSwitchUtils.getZBId())
    }

    @Test
    fun pageCookieSwitchesTheAccountAndRestartsHome() {
        // The first sign-in only captures the other account's cookie; the second leaves the
        // session on the primary account.
        val other = signIn(phone = "13800000077")
        signIn(phone = "13800000001")
        val (_, page) = openPage()
        // The page identifies the target account by its encryId, not its id.
        page.jsBridge.switchAccount(other.encryId)
        val home = nextStarted()
        assertEquals("com.norvovia.ui.HomeActivity", home.component?.className)
        // After the switch, the session user is the other account.
        assertEquals(other.id, UserSession.getUserId())
    }

    @Test
    fun bindingARoomFromThePageIsHeldByTheServer() {
        signIn(room = "1001")
        val (_, page) = openPage()
        // Bindings are stored as room before the colon and path after it.
        page.jsBridge.bindLiveRoom("path-9", "1001")
        idleUntil { ShadowToast.getTextOfLatestToast() == "绑定成功" }
        assertTrue(TestBackend.stub.bindingsOf(UserSession.getUserId()).contains("1001:path-9"))
    }

    @Test
    fun subscribeAndUnsubscribeTheCurrentRoom() {
        signIn(phone = "13800000055", room = "1001")
        val (_, page) = openPage()
        // The first call shows a subscribe prompt, answered with "开启".
        page.jsBridge.subscribeLive()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(dialogRoot(), "开启")
        // Each poll asks the server again and returns the flag of room 1001's entry: "1" when
        // subscribed, "0" when not, null when the entry is absent.
        fun serverFlag() = runBlocking { ApiService.getMsgSetting(hashMapOf("appid" to "YOUR_APP_ID")).data?.liveSubscribe?.firstOrNull { it.zbId == "1001" }?.subscribeFlag }
        idleUntil { serverFlag() == "1" }
        // Subscribing also adds the room id as a push tag.
        idleUntil { JPushInterface.getAllTags(RuntimeEnvironment.getApplication(), 1).contains("1001") }

        page.jsBridge.subscribeLive()
        // Waits for a dialog holding "取消订阅", so the click does not land on the earlier subscribe
        // prompt.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().window!!.decorView.let { findText(it, "取消订阅") } }
        click(dialogRoot(), "取消订阅")
        idleUntil { serverFlag() == "0" }
    }

    /**
     * Unlike click, this ignores visibility and only reports whether any TextView in the tree has
     * the exact text.
     */
    private fun findText(v: View, text: String): Boolean = when (v) {
        is TextView -> v.text.toString() == text
        is ViewGroup -> (0 until v.childCount).any { findText(v.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun topicHistoryPagesComeFromTheServerInOrder() {
        signIn(phone = "13800000066", room = "1001")
        // Two history topics are recorded on the server, 501 first and 502 second.
        runBlocking {
            ApiService.getHistoryTopic(hashMapOf("url" to topic501))
            ApiService.getHistoryTopic(hashMapOf("url" to topic502))
        }
        val (activity, _) = openPage()
        // The same activity-scoped HomeViewModel instance that the page uses.
        val model = ViewModelProvider(activity)[HomeViewModel::class.java]
        val pages = mutableListOf<List<String?>>()
        // Each emission appends its list of titles as one entry, so pages counts emissions.
        CoroutineScope(Dispatchers.Main).launch { model.historyTopicsStateFlow.collect { list -> pages += list.map { it.title } } }
        idleUntil()
        // With these arguments each load yields one title; the expected result lists "Room B live"
        // first and "Room A live" second.
        model.loadTopicHistoryList(1, 1)
        idleUntil { pages.size == 1 }
        model.loadTopicHistoryList(2, 1)
        idleUntil { pages.size == 2 }
        assertEquals(listOf(listOf("Room B live"), listOf("Room A live")), pages)
    }
}
