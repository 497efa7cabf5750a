/*
 * Robolectric test that opens the home screen for room 1001 and injects a bottom-menu entry of
 * type 37 into the room-info flow. It checks that tapping the resulting tab shows the drama hub
 * with its two tab buttons and no back button. It then taps the hub's unlock-reward icon and
 * checks the URL of the page that tap starts. findTab locates a tab by searching each tab item's
 * subtree for a matching label.
 */
package vzan.live.chuan_shan_jia

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.share.UserSession
import com.norvovia.bean.RemoteMainBottomMenu
import com.norvovia.network.TestBackend
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.web.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment
import java.time.Duration

/** the room's "ShortPlay" menu (type 37) shows the drama hub in the home. */
@RunWith(RobolectricTestRunner::class)
class ShortPlayMenuTest {

    @Test
    fun dramaHubOpensFromTheBottomMenu() {
        TestBackend.stub
        UserSession.markPrivacyAgreed()
        // Switches to room 1001 and returns its info; the !! fails the test if the switch gave
        // none.
        val room = runBlocking { LiveRoomsSwitchUtils.doSwitch("1001") }!!
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleUntil()
        val decoration = room.mDecorationNavInfo!!
        // Pushes a copy of the room with one extra bottom-menu entry of type 37 into the room-info
        // flow, so the tab is added without another switch.
        LiveRoomsSwitchUtils._mLiveRoomInfoFlow.value = room.copy(
            mDecorationNavInfo = decoration.copy(menus = decoration.menus!! + RemoteMainBottomMenu("a-drama", "37", "/live/m/shortplay", "短剧"))
        )
        val tab = { activity.findViewById<android.view.ViewGroup>(com.norvovia.R.id.ll_menu_tabs)!!.findTab("短剧") }
        // The tab appears only after the flow update reaches the menu bar, hence the wait.
        idleUntil { tab() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tab()!!.performClick()
        // Waits until a visible HomeShortVideoFragment is among the activity's fragments; single()
        // then fails if there are two.
        idleUntil { activity.supportFragmentManager.fragments.any { it is HomeShortVideoFragment && it.isVisible } }
        val hub = activity.supportFragmentManager.fragments.single { it is HomeShortVideoFragment } as HomeShortVideoFragment
        // Only the drama home child exists at first; the feed child is added later, when the
        // recommended tab is chosen.
        idleUntil { hub.childFragmentManager.fragments.size == 1 }
        assertTrue(hub.requireView().findViewById<View>(R.id.layoutAggregation)!!.isShown)
        assertTrue(hub.requireView().findViewById<View>(R.id.layoutRecommended)!!.isShown)
        // Embedded in the home screen, the hub hides its own back button.
        assertFalse(hub.requireView().findViewById<View>(R.id.ivBack)!!.isShown)

        // The unlock-reward icon's event opens the unlock-reward page of the room.
        val rewards = { hub.view?.findViewById<View>(R.id.ivUnlockRewards) }
        // Waits until the icon has a click listener, since a tap before that would start nothing.
        idleUntil { rewards()?.hasOnClickListeners() == true }
        // Drains every activity started so far, so the next one read below is the one this tap
        // starts.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rewards()!!.performClick()
        idleUntil()
        val url = shadowOf(activity).nextStartedActivity.getStringExtra("url")!!
        // The URL doubles as the failure message; the prefix pins the path and room id 1001 while
        // leaving the value after v= free.
        assertTrue(url, url.startsWith("https://shop-a.main-host.example/live/m/mine/unlockReward?zbid=1001&v="))
    }
}

/** The tab item whose label is [text]. */
private fun android.view.ViewGroup.findTab(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { item ->
    fun has(v: View): Boolean = (v as? TextView)?.text?.toString() == text ||
        (v is android.view.ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
    // has walks each item's whole subtree, so a label nested inside layouts still matches; the
    // view returned is the tab bar's direct child, not the TextView.
    has(item)
}
