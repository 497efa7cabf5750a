package vzan.live.chuan_shan_jia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.web.idleUntil
import org.robolectric.RuntimeEnvironment
import app.home.ApiService
import app.share.UserSession
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norvovia.network.TestBackend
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
import org.robolectric.shadows.ShadowDialog
import quavomex.QuavomexManager
import vzan.live.chuan_shan_jia.activity.HomeShortVideoActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayCollectionListActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayDetailsActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayUnlockListActivity
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment
import vzan.live.chuan_shan_jia.utils.DramaSignState
import vzan.live.chuan_shan_jia.widgets.ShortVideoDJXRefreshLayout
import vzan.live.chuan_shan_jia.widgets.ShortVideoDJXScrollerLayout
import java.time.Duration

/** The short-drama screens against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ShortDramaTest {
    /**
     * Seeded from the clock so phone numbers, and so users, differ from run to run; signIn
     * increments it before each use, so two sign-ins in one test get two different users.
     */
    private var phoneSeq = (System.nanoTime() % 1_000_000_000L).toInt()

    @Before
    fun setUp() {
        TestBackend.stub
        // Released before each test so that the unlock test's own initialize() and its wait on
        // initializedState start from this released state, not from one left by an earlier test.
        DramaSignState.release()
        // The click guard remembers the last click of an earlier test, whose clock ran further.
        app.share.ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** Signs a new user in through the app's own login call. */
    private fun signIn(): String = runBlocking {
        // The number is 139 plus the sequence modulo 10^8, padded to eight digits: a sequence of
        // 123456790 gives 13923456790, so the number stays eleven digits however large the seed.
        val phone = "139" + "%08d".format(++phoneSeq % 100_000_000)
        ApiService.sendSmsCode(hashMapOf("phone" to phone))
        val cookie = ApiService.loginByPhone(hashMapOf("phone" to phone, "code" to TestBackend.stub.smsCode(phone)!!)).dataBean!!
        // Saving the cookie makes later app requests and screens act as the new user.
        UserSession.saveCookie(cookie)
        cookie.id!!
    }

    /**
     * Collects the text of every TextView depth-first in child order, buttons included since they
     * are TextViews; other leaf views add nothing, and hidden views are not skipped.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(view: View) {
        // Advancing the main looper's clock 600 ms first spaces each click apart from the one
        // before in looper time; idleUntil() afterwards runs what the click queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        idleUntil()
    }

    @Test
    fun hubShowsTwoTabsBackToTopAndRefresh() {
        // setup() takes the activity through create, start, resume and visible, so the hub
        // fragment is already attached when it is read.
        val activity = Robolectric.buildActivity(HomeShortVideoActivity::class.java).setup().get()
        // single() fails the test unless the hub is the activity's only fragment.
        val hub = activity.supportFragmentManager.fragments.single() as HomeShortVideoFragment
        val scroller = { hub.requireView().findViewById<ShortVideoDJXScrollerLayout>(R.id.djx_scroll_layout)!! }
        idleUntil { hub.view?.findViewById<View>(R.id.djx_scroll_layout) != null && texts(hub.requireView()).contains("逆风翻盘") }

        hub.requireView().findViewById<View>(R.id.layoutRecommended)!!.let(::click)
        // The feed fragment is added on the first switch; once there are two, destructuring takes
        // them in list order, the home first.
        idleUntil { hub.childFragmentManager.fragments.size == 2 }
        val (home, feed) = hub.childFragmentManager.fragments
        assertTrue(home.isHidden)
        assertFalse(feed.isHidden)
        // The feed writes one row per drama as its title followed by episode 1, so this row shows
        // the feed received its content.
        idleUntil { texts(feed.requireView()).contains("归途 第1集") }

        hub.requireView().findViewById<View>(R.id.layoutAggregation)!!.let(::click)
        // No extra wait is needed here because click() already idles after the tap.
        assertFalse(home.isHidden)
        assertTrue(feed.isHidden)

        val backTop = hub.requireView().findViewById<View>(R.id.ivBackTop)!!
        val dramas = hub.requireView().findViewById<android.widget.LinearLayout>(R.id.djx_drama_list)!!
        // Twenty 200 px rows give the list at least 4000 px of content, room for the scroller to
        // move to y=150; with no rows there could be nothing to scroll.
        repeat(20) { dramas.addView(TextView(activity).apply { height = 200 }) }
        idleUntil()
        // The scroller is looked up again rather than captured, and at 150 px down the back-to-top
        // icon must already be showing.
        scroller().scrollTo(0, 150)
        assertEquals(View.VISIBLE, backTop.visibility)
        click(backTop)
        // Clicking back-to-top must return the scroller to exactly the top, not just near it.
        assertEquals(0, scroller().scrollY)

        // sequence is read before the refresh and must grow once the refresh completes.
        val before = hub.sequence
        hub.requireView().findViewById<ShortVideoDJXRefreshLayout>(R.id.djx_draw_refresh)!!.autoRefresh()
        // Each check advances the looper 300 ms, so delayed refresh work gets to run between
        // checks instead of the condition being polled at a frozen clock.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); hub.sequence > before }
    }

    @Test
    fun dramaShowsEpisodeAndGalleryAfterDelay() {
        val context = RuntimeEnvironment.getApplication()
        // Opens drama 1002 at episode 2 with isPopupTVSeries set, the flag under which this test
        // expects the episode gallery to open by itself.
        val activity = Robolectric.buildActivity(
            ShortPlayDetailsActivity::class.java,
            ShortPlayDetailsActivity.createIntent(context, 1002, 2, isPopupTVSeries = true)
        ).setup().get()
        // The player writes this line only once the episode plays, which is after the drama has
        // loaded.
        idleUntil { texts(activity.window.decorView).contains("正在播放 第2集") }
        assertTrue(texts(activity.window.decorView).contains("山河故人"))
        // Gallery rows exist as soon as the drama loads but sit in a container that is gone, so
        // findText finds the row while isShown stays false.
        val gallery = { activity.window.decorView.findText("第8集") }
        assertFalse(gallery()!!.isShown)
        // After 2.1 s of looper time the screen has opened the gallery; the test only bounds the
        // delay from above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertTrue(gallery()!!.isShown)
    }

    @Test
    fun collectionAndUnlockListsComeFromTheServer() {
        // A fresh user, so the lists below hold only what this test subscribes to and unlocks.
        signIn()
        runBlocking {
            // One subscription to drama 1002 and one reported unlock for drama 1003, each checked
            // for server success before the lists are opened.
            assertTrue(QuavomexManager.sub(mapOf("dramaId" to "1002")).isSuccess)
            assertTrue(QuavomexManager.reportUnlock(QuavomexReportUnlockData(1003, 3, 2)).isSuccess)
        }
        val collection = Robolectric.buildActivity(ShortPlayCollectionListActivity::class.java).setup().get()
        val list = collection.findViewById<RecyclerView>(R.id.rvList)!!
        // Waits for the server's list to reach the adapter: exactly one item, the subscribed
        // drama.
        idleUntil { list.adapter!!.itemCount == 1 }
        // Without a measure and layout the RecyclerView creates no child views, so texts(list)
        // would find no title; 1000 by 2000 px leaves room for the one row.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertTrue(texts(list).contains("山河故人"))
        // With an item present, the empty-state view is gone.
        assertEquals(View.GONE, collection.findViewById<View>(R.id.tvEmpty)!!.visibility)

        val unlocks = Robolectric.buildActivity(ShortPlayUnlockListActivity::class.java).setup().get()
        // The unlock list likewise holds the single reported unlock.
        idleUntil { unlocks.findViewById<RecyclerView>(R.id.rvList)!!.adapter!!.itemCount == 1 }

        // A second sign-in switches to another new user who has subscribed to nothing.
        signIn()
        val empty = Robolectric.buildActivity(ShortPlayCollectionListActivity::class.java).setup().get()
        // For that user the empty-state view becomes visible and the adapter stays at zero items.
        idleUntil { empty.findViewById<View>(R.id.tvEmpty)!!.visibility == View.VISIBLE }
        assertEquals(0, empty.findViewById<RecyclerView>(R.id.rvList)!!.adapter!!.itemCount)
    }

    @Test
    fun unlockInquiryUnlocksOnAgreementAndLeavesOnRefusal() {
        val user = signIn()
        DramaSignState.initialize()
        // Waits for initialization to finish before any drama opens.
        idleUntil { DramaSignState.initializedState().value == true }
        val context = RuntimeEnvironment.getApplication()
        // Each call builds a new player activity for drama 1003 at the given episode, without the
        // gallery flag.
        val open = { episode: Int ->
            Robolectric.buildActivity(ShortPlayDetailsActivity::class.java, ShortPlayDetailsActivity.createIntent(context, 1003, episode)).setup().get()
        }

        // Episode 5 is locked for this user, so opening it starts the unlock flow and the screen
        // shows a bottom-sheet prompt.
        val activity = open(5)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // The prompt offers a rewarded video that unlocks 2 episodes and also earns 10 points.
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("看激励视频解锁 2 集剧情", "还可获得 10 积分")))
        // Confirming unlocks the episodes and then plays the one that was asked for.
        click(dialog.findViewById<View>(R.id.btnConfirm)!!)
        idleUntil { texts(activity.window.decorView).contains("正在播放 第5集") }
        assertEquals(setOf(5, 6), TestBackend.stub.drama.unlocked(user, 1003))
        assertFalse(activity.isFinishing)

        val refused = open(9)
        // The latest dialog stays the first one until the new prompt shows, so the wait also
        // requires a different dialog.
        idleUntil { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        // Closing the prompt refuses the unlock.
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClose)!!)
        // Refusing leaves the player, so the activity is finishing.
        assertTrue(refused.isFinishing)
        // Nothing new was unlocked, and episode 9 stays locked.
        assertEquals(setOf(5, 6), TestBackend.stub.drama.unlocked(user, 1003))
    }
}

/**
 * Depth-first search returning the first TextView whose whole text equals text, or null if none
 * matches; it finds views even while they or their parents are hidden.
 */
private fun View.findText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
    else -> null
}
