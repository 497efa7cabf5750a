/*
 * Runs the mine tab inside HomeActivity against the test backend. After sign-in and two room
 * switches, the third menu tab is clicked and the test reads the NativeMineFragment's view model
 * state until server data has loaded. It then pushes a different room into the room flow and
 * expects the same fragment to reload. Finally it dispatches menu clicks, checks which activity
 * each one starts, and opens the member record.
 */
package com.norvovia.mine

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.share.SpUtils
import app.share.UserSession
import com.norvovia.R
import com.norvovia.bean.MineDestination
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.viewmodel.NativeMineViewModel
import com.norvovia.viewmodel.MineIntent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The mine tab of a room whose mine page is native shows the user's overview and menu, follows the room and opens each page. */
@RunWith(RobolectricTestRunner::class)
class MinePageTest {
    @Test
    fun mineTabShowsServerDataRefreshesOnRoomChangeAndOpensPages() {
        signIn("13800000001")
        UserSession.markPrivacyAgreed()
        // doSwitch returns the room info, which is kept so room A can be pushed back later; the
        // second switch leaves Room B current.
        val roomA = runBlocking { LiveRoomsSwitchUtils.doSwitch("1001") }!!
        SpUtils.putString("KEY_FIRST_ZBID", "2002")
        val roomB = runBlocking { LiveRoomsSwitchUtils.doSwitch("2002") }!!
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.getHomeBinding().llMenuTabs
        idleUntil { tabs.childCount == 3 }
        assertEquals("我的", tabs.getChildAt(2).findViewById<TextView>(R.id.tv_menu_name)!!.text.toString())
        tabs.getChildAt(2).performClick()
        idleUntil { home.supportFragmentManager.fragments.any { it is NativeMineFragment && it.isVisible } }
        val page = home.supportFragmentManager.fragments.single { it is NativeMineFragment }
        // With the fragment as owner, ViewModelProvider returns the instance stored for that
        // fragment, so this reads the page's own state as long as the page keeps its view model
        // there.
        val vm = ViewModelProvider(page)[NativeMineViewModel::class.java]
        idleUntil { vm.uiState.value.overview?.roomName == "Room B" && !vm.uiState.value.isCustomerServiceLoading }
        assertEquals("Tester", vm.uiState.value.overview!!.nickname)
        assertEquals("金豆", vm.uiState.value.overview!!.integralTitle)
        assertEquals(30, vm.uiState.value.overview!!.integral)
        assertEquals(listOf("订单"), vm.uiState.value.menuSections.map { it.title })

        // Another room with the same (local) menu: the same page reloads for it.
        LiveRoomsSwitchUtils._mLiveRoomInfoFlow.value = roomA.copy(mNavSetting = roomB.mNavSetting, mDecorationNavInfo = null)
        idleUntil { vm.uiState.value.overview?.roomName == "Room A" && vm.uiState.value.customerServiceCard != null }
        assertSame(page, home.supportFragmentManager.fragments.single { it is NativeMineFragment })
        val state = vm.uiState.value
        assertEquals(520, state.overview!!.integral)
        assertEquals(listOf("我的订单", "常用功能", "积分商城"), state.menuSections.map { it.title })
        assertEquals("小王顾问", state.customerServiceCard!!.name)
        // The follow id and the consultant name match the agent card PrivateDomainTest gets for
        // room 1001.
        assertEquals("agent-1001", state.followId)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // past the topic double-open guard
        // Draining every activity already started means each open() call sees only the start its
        // own click causes.
        while (shadowOf(home).nextStartedActivity != null) Unit
        fun open(destination: MineDestination): String {
            vm.dispatch(MineIntent.MenuClick(destination))
            var started: android.content.Intent? = null
            idleUntil { shadowOf(home).nextStartedActivity?.also { started = it } != null }
            // Class name and extras are joined into one string, so a destination can be matched by
            // its activity name or by a url carried in an extra, as the topic link is.
            return started!!.component!!.className + " " + started!!.extras?.keySet()?.joinToString { "$it=${started!!.extras!!.get(it)}" }
        }
        assertTrue(open(MineDestination("collection")).contains("ShortPlayCollectionListActivity"))
        assertTrue(open(MineDestination("liveTopic", "https://shop-a.main-host.example/live/m/topic?id=88")).contains("topic?id=88"))
        assertTrue(open(MineDestination("order", "https://shop-a.main-host.example/live/m/order?state=1")).contains("Flutter"))

        // ShowMemberRecord(true) is checked once its loading flag clears.
        vm.dispatch(MineIntent.ShowMemberRecord(true))
        idleUntil { !vm.uiState.value.isMemberRecordLoading }
        assertTrue(vm.uiState.value.showMemberRecord)
    }
}
