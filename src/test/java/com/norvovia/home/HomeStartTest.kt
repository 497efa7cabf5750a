/*
 * Starts HomeActivity from the package manager's launcher intent under Robolectric and follows
 * what it does against TestBackend. The tests cover the consent flow, each room's bottom menu, tab
 * pages, deep links, back-to-exit, version updates, the review build and flows fed by the server.
 * State is set directly before or during a launch, through the user_session preferences, SpUtils,
 * UserSession and the LiveRoomsSwitchUtils flow. setUp resets the published release and the room
 * state. The idle helper drives the main looper and polls a condition, and it fails after 400
 * rounds.
 */
package com.norvovia.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.share.SpUtils
import app.share.UserSession
import appcontext.AppContextHolder
import com.alrono.lianmeng.live.diet.ui.DietEncyclopediaFragment
import com.norvovia.R
import com.norvovia.network.TestBackend
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.fragment.Review1Fragment
import com.norvovia.ui.login.GuidanceActivity
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.VersionUpdateUtils
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.AppUpdateStub
import java.time.Duration

/** The home screen as Android starts it: from the launcher, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    private val app: Context get() = AppContextHolder.getContext()

    @Before
    fun setUp() {
        TestBackend.stub
        // Each test starts with no published release. The update tests publish their own.
        AppUpdateStub.publish(null)
        LiveRoomsSwitchUtils.clear()
    }

    private fun idle(ms: Long = 0, done: () -> Boolean = { true }) {
        // A positive ms first advances the looper clock, for waits on timers such as the
        // repeat-open guard. done is then polled up to 400 times, with a 10 ms sleep between
        // polls.
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    private fun prefs() = app.getSharedPreferences("user_session", Context.MODE_PRIVATE)

    private fun consented(room: String = "1001", loggedIn: Boolean = false, audit: Boolean = false) {
        // Marks consent as given and turns off the update check, so no update dialog gets in the
        // way. audit_version selects the review build.
        prefs().edit().putBoolean("privacy_agreed", true).putBoolean("audit_version", audit)
            .putBoolean("update_check", false).apply()
        if (loggedIn) UserSession.saveAuthorization("token-u1")
        // KEY_FIRST_ZBID names the room that the launch loads, which the tests then wait for.
        SpUtils.putString("KEY_FIRST_ZBID", room)
    }

    /** The launcher intent from the package manager, plus what a caller adds. */
    private fun launch(extra: Intent.() -> Unit = {}): ActivityController<HomeActivity> {
        // Using the real launcher intent also checks that the manifest makes HomeActivity the
        // launch target.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extra)
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    }

    private fun tabTexts(home: HomeActivity) =
        home.getHomeBinding().llMenuTabs.let { tabs -> (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.tv_menu_name)!!.text.toString() } }

    /** The URL the current tab's web page last loaded. */
    private fun loadedUrl(home: HomeActivity) = (home.currentMenuState().value.currentFragment() as? com.norvovia.ui.web.OpenLinkFragment)
        ?.getWebView()?.let { shadowOf(it).lastLoadedUrl }

    private fun requests(path: String) = TestBackend.stub.requests.count { it.contains(path) }

    @Test
    fun firstStartAsksConsent_threeQuickDisagreesClose_agreeOpensHome() {
        val home = launch().get()
        // Without consent, home starts GuidanceActivity. Its intent is reused below to build a
        // second guide.
        idle { shadowOf(home).peekNextStartedActivity() != null }
        val guideIntent = shadowOf(home).nextStartedActivity
        assertEquals(GuidanceActivity::class.java.name, guideIntent.component!!.className)

        val guide = Robolectric.buildActivity(GuidanceActivity::class.java, guideIntent).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val agree = dialog.findViewById<TextView>(R.id.btn_agree)!!
        // Agree starts disabled. The second guide ticks cb_agree before clicking it.
        assertFalse(agree.isEnabled)
        // Two quick refusals only warn with a toast. The third closes both the guide and home, and
        // the guide stays unfinished.
        repeat(2) { dialog.findViewById<TextView>(R.id.btn_disagree)!!.performClick() }
        idle()
        assertEquals("再按一次退出App", ShadowToast.getTextOfLatestToast())
        assertFalse(guide.isFinishing)
        dialog.findViewById<TextView>(R.id.btn_disagree)!!.performClick()
        assertTrue(guide.isFinishing)
        assertTrue(home.isFinishing)
        assertFalse(UserSession.isGuideFinished())

        val guide2 = Robolectric.buildActivity(GuidanceActivity::class.java, guideIntent).setup().get()
        val dialog2 = ShadowDialog.getLatestDialog()
        dialog2.findViewById<android.widget.CheckBox>(R.id.cb_agree)!!.isChecked = true
        dialog2.findViewById<TextView>(R.id.btn_agree)!!.performClick()
        assertTrue(UserSession.isGuideFinished())
        val next = shadowOf(guide2).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // Agreeing restarts home in a cleared task, so the guide is not left behind it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(guide2.isFinishing)
    }

    @Test
    fun bottomMenuFollowsTheRoom_tabsKeepTheirPages() {
        consented()
        val home = launch().get()
        // Waits for both the room load and the three-tab menu built from it.
        idle { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id == "1001" && tabTexts(home).size == 3 }
        assertEquals(listOf("首页", "商城", "我的"), tabTexts(home))
        val first = home.currentMenuState().value.currentFragment()!!
        // The remote menu's home page is tagged remote:a-home, and it is the page shown first.
        assertTrue(home.supportFragmentManager.findFragmentByTag("remote:a-home") === first)

        home.getHomeBinding().llMenuTabs.getChildAt(1).performClick()
        idle()
        val mall = home.currentMenuState().value.currentFragment()!!
        assertNotSame(first, mall)
        // Switching tabs hides the previous page instead of removing it, so going back returns the
        // same instance.
        assertTrue(first.isAdded && first.isHidden && !mall.isHidden)
        home.getHomeBinding().llMenuTabs.getChildAt(0).performClick()
        idle()
        assertSame(first, home.currentMenuState().value.currentFragment())

        // Room B has no decoration menu: the local menu replaces the remote one.
        home.lifecycleScope.launch { LiveRoomsSwitchUtils.doSwitch("2002") }
        // The room switch runs on the activity's scope. The remote page's removal marks the menu
        // as rebuilt.
        idle { home.supportFragmentManager.findFragmentByTag("remote:a-home") == null }
        assertEquals(listOf("首页", "商城", "我的"), tabTexts(home))
        assertTrue(home.supportFragmentManager.fragments.any { it.tag?.startsWith("local:") == true })
    }

    @Test
    fun tabsWithoutANativePageOpenTheirLinkAsAWebPage() {
        consented()
        val home = launch().get()
        idle { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id == "1001" && tabTexts(home).size == 3 }
        // Room A's mine page is not native: its decoration entry opens its link.
        home.getHomeBinding().llMenuTabs.getChildAt(2).performClick()
        idle { loadedUrl(home) == "https://shop-a.main-host.example/live/m/mine" }

        // A decoration entry of a type with no native page (news) opens its link.
        val room = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value!!
        val news = com.norvovia.bean.RemoteMainBottomMenu(id = "a-news", type = "9", link = "/live/m/news", name = "园艺资讯")
        // Setting the flow value directly rebuilds the menu without a server call. copy keeps the
        // rest of room A.
        LiveRoomsSwitchUtils._mLiveRoomInfoFlow.value = room.copy(mDecorationNavInfo = com.norvovia.bean.MainBottomMenuBean(listOf(news)))
        idle { tabTexts(home) == listOf("园艺资讯") }
        // The news entry's relative link is loaded on room A's domain.
        idle { loadedUrl(home) == "https://shop-a.main-host.example/live/m/news" }

        // The local menu's mine tab opens the room's mine index page.
        LiveRoomsSwitchUtils._mLiveRoomInfoFlow.value = room.copy(mNavSetting = room.mNavSetting!!.copy(openDecoration = false))
        idle { tabTexts(home).size == 3 }
        home.getHomeBinding().llMenuTabs.getChildAt(2).performClick()
        idle { loadedUrl(home) == "https://shop-a.main-host.example/live/m/mine/index?zbid=1001" }
    }

    @Test
    fun localMallAndMineTabsShowTheNewRoomsPagesAfterASwitch() {
        consented()
        val home = launch().get()
        idle { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id == "1001" && tabTexts(home).size == 3 }
        val roomA = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value!!
        LiveRoomsSwitchUtils._mLiveRoomInfoFlow.value = roomA.copy(mNavSetting = roomA.mNavSetting!!.copy(openDecoration = false))
        fun open(tab: Int, url: String) {
            home.getHomeBinding().llMenuTabs.getChildAt(tab).performClick()
            idle { loadedUrl(home) == url }
        }
        // The local mall tab loads the room's mall address, and the mine tab loads its mine index
        // with zbid set to the room id. After the switch, both follow room C's domain.
        open(1, "https://shop-a.main-host.example/mall")
        open(2, "https://shop-a.main-host.example/live/m/mine/index?zbid=1001")

        // Room C also has a local menu, on another domain.
        home.lifecycleScope.launch { LiveRoomsSwitchUtils.doSwitch("3003") }
        idle { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id == "3003" }
        open(1, "https://shop-c.main-host.example/garden")
        open(2, "https://shop-c.main-host.example/live/m/mine/index?zbid=3003")
    }

    @Test
    fun deepLinkBeforeGuideIsKept_afterGuideItSwitchesToTheLinksRoom() {
        val topic = "https://shop-a.main-host.example/live/m/page/topic-a?zbId=1001"
        // Before the guide is finished, a deep link is only stored as pending, with its room id
        // taken from the topic's zbId.
        launch { action = Intent.ACTION_VIEW; data = Uri.parse("norvovia://open?h5Type=002&topicPath=" + Uri.encode(topic)) }
        idle()
        assertEquals(topic, UserSession.getPendingTopicUrl())
        assertEquals("1001", UserSession.getPendingTopicZbId())

        val link = "https://shop-b.api-host.example/live/m/page/news?zbId=2002"
        val uri = Uri.parse("norvovia://open?h5Type=003&h5Path=" + Uri.encode(link))
        // A later h5 link replaces the pending topic, and the topic fields are cleared.
        launch { action = Intent.ACTION_VIEW; data = uri }
        idle()
        assertEquals(link, UserSession.getPendingH5Url())
        assertEquals("2002", UserSession.getPendingH5ZbId())
        assertEquals(null, UserSession.getPendingTopicUrl())

        consented(room = "1001", loggedIn = true)
        idle(2_500) // the device clock is past IntentUtils' 2 s repeat-open guard
        val home = launch().get()
        // Once consent is given and the user is logged in, the pending link switches to its room
        // 2002 and opens, and the pending value is cleared.
        idle { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id == "2002" && UserSession.getPendingH5Url() == null }
        // Drains every started intent. Exactly one must be the H5 page, and it must carry the link
        // in some extra.
        val opened = generateSequence { shadowOf(home).nextStartedActivity }.toList()
            .single { it.component?.className == "com.norvovia.ui.web.H5TopicLiveActivity" }
        assertTrue(opened.extras!!.keySet().any { opened.extras!!.get(it) == link })

        // A launch with type and content extras also switches to the link's room, here back to
        // 1001.
        launch { putExtra("type", "h5"); putExtra("content", "https://shop-a.main-host.example/live/m/x?zbid=1001") }
        idle { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id == "1001" && UserSession.getPendingH5Url() == null }
    }

    @Test
    fun backTwiceWithinThreeSecondsExits() {
        consented()
        val home = launch().get()
        idle(3_500) { tabTexts(home).isNotEmpty() }
        // The first back press only shows a toast. A second one within three seconds finishes
        // home.
        home.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun optionalUpdateDownloadsWithProgressToTheInstaller_forcedCloseExits() {
        consented()
        prefs().edit().putBoolean("update_check", true).apply()
        // With forced false, the dialog offers download and browser options. The forced release
        // below shows a close-the-app button instead.
        AppUpdateStub.publish(AppUpdateStub.Release(2, "1.1.0", "新版本", forced = false))
        val home = launch().get()
        idle(600) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("版本 1.1.0", dialog.findViewById<TextView>(R.id.tv_version)!!.text.toString())
        // "更新遇到问题" asks first, then hands the APK address to the browser.
        dialog.findViewById<TextView>(R.id.tv_browser_update)!!.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("是否打开外部浏览器更新？", confirm.findViewById<TextView>(R.id.tv_message)!!.text.toString())
        confirm.findViewById<TextView>(R.id.btn_confirm)!!.performClick()
        val browser = shadowOf(home.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The browser gets the APK address of the published release 1.1.0.
        assertEquals("https://api-host.example/download/app-1.1.0.apk", browser.dataString)
        val update = dialog.findViewById<TextView>(R.id.btn_update)!!
        val progress = mutableListOf<String>()
        // Records every text the button shows during the download, so both the progress steps and
        // the final 100% can be checked.
        update.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = Unit
            override fun onTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = Unit
            override fun afterTextChanged(s: android.text.Editable?) { progress += s.toString() }
        })
        update.performClick()
        // The dialog closes once the download ends and the installer has been started.
        idle { !dialog.isShowing }
        assertTrue(progress.any { it.startsWith("已下载") } && "已下载100%" in progress)
        val install = shadowOf(home.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(VersionUpdateUtils.APK_MIME, install.type)

        AppUpdateStub.publish(AppUpdateStub.Release(3, "2.0.0", "必须更新", forced = true))
        val home2 = launch().get()
        // The new dialog must differ from the first one, which may still be the latest dialog.
        idle(600) { ShadowDialog.getLatestDialog()?.let { it !== dialog && it.isShowing } == true }
        val forced = ShadowDialog.getLatestDialog()
        assertEquals("关闭应用", forced.findViewById<TextView>(R.id.btn_close)!!.text.toString())
        forced.findViewById<TextView>(R.id.btn_close)!!.performClick()
        assertTrue(home2.isFinishing)
        idle()
    }

    @Test
    fun reviewBuildShowsTheDietEncyclopediaAsHome() {
        consented(audit = true)
        val home = launch().get()
        // With audit_version true, home shows Review1Fragment, which then adds the diet
        // encyclopedia as a child.
        idle { home.currentMenuState().value.currentFragment() is Review1Fragment }
        val review = home.currentMenuState().value.currentFragment() as Review1Fragment
        idle { review.childFragmentManager.fragments.any { it is DietEncyclopediaFragment } }
    }

    /** The live home and the review home hold one inner page, also after the screen is recreated. */
    @Test
    fun homePagesKeepOneInnerPageWhenRecreated() {
        for (page in listOf({ com.norvovia.ui.fragment.LiveHomeFragment.newInstance() }, { Review1Fragment.newInstance() })) {
            val controller = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup()
            // commitNow adds the page at once, before the recreate.
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page(), "home").commitNow()
            idle()
            controller.recreate()
            idle()
            val host = controller.get().supportFragmentManager.findFragmentByTag("home")!!
            // Recreation restores the child fragment, so the page must not add a second one into
            // frame_container.
            assertEquals(1, host.childFragmentManager.fragments.count { it.id == R.id.frame_container })
        }
    }

    @Test
    fun roomIsFetchedAgainOnlyOnceTheIntervalPassed() {
        consented()
        val controller = launch()
        idle { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id == "1001" }
        idle(100)
        // Requests are matched on host and path text. The count taken before the lifecycle pass is
        // the baseline.
        val before = requests("shop-a.main-host.example /wx/app_api.php")
        // A stop and start within the refresh interval must not fetch the room again.
        controller.pause().stop().start().resume().postResume()
        idle(100)
        assertEquals(before, requests("shop-a.main-host.example /wx/app_api.php"))

        // Moving the last refresh back two days (2 × 86,400,000 ms) passes the interval. The next
        // resume then fetches exactly once and stores a fresh time.
        UserSession.setRoomRefreshTime("1001", System.currentTimeMillis() - 2 * 86_400_000L)
        controller.pause().stop().start().resume().postResume()
        idle { requests("shop-a.main-host.example /wx/app_api.php") == before + 1 }
        assertTrue(System.currentTimeMillis() - UserSession.getRoomRefreshTime("1001") < 60_000)
    }

    @Test
    fun jdtListsComeFromTheServerIntoTheirFlows() {
        consented()
        val home = launch().get()
        val vm = home.viewModel
        val got = mutableMapOf<String, Int>()
        // The collectors start before the fetches, so each flow's emission is seen. got keeps the
        // last size seen for each flow.
        home.lifecycleScope.launch { vm.jdtAreaFlow.collect { got["areas"] = it.size } }
        home.lifecycleScope.launch { vm.jdtCategoryFlow.collect { got["categories"] = it.size } }
        home.lifecycleScope.launch { vm.recordsFlow.collect { got["records"] = it.size } }
        vm.fetchJdtAreaList()
        vm.fetchJdtCategoryList()
        vm.loadHomePage("1")
        vm.fetchJdtShopLink()
        vm.fetchBusinessManagerInfo()
        // Three keys plus a shop link mean every flow has received data. The backend returns one
        // item per list.
        idle { got.size == 3 && vm.jdtShopLinkFlow.value != null }
        assertEquals(mapOf("areas" to 1, "categories" to 1, "records" to 1), got)
        assertTrue(requests("/api/getJdtShopLink") > 0 && requests("/api/getBusinessManagerInfo") > 0)
    }

    @Test
    fun failedDownloadSaysSoAndLetsTheUserRetryOrClose() {
        consented()
        prefs().edit().putBoolean("update_check", true).apply()
        AppUpdateStub.publish(AppUpdateStub.Release(2, "1.1.0", "新版本", forced = false))
        launch()
        idle(600) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // A newer release replaces the APK the dialog names, so its download answers 404.
        AppUpdateStub.publish(AppUpdateStub.Release(3, "1.2.0", "更新", forced = false))
        dialog.findViewById<TextView>(R.id.btn_update)!!.performClick()
        // The button is enabled again once the failed download ends.
        idle { dialog.findViewById<TextView>(R.id.btn_update)!!.isEnabled }
        assertEquals("下载失败(404)", ShadowToast.getTextOfLatestToast())
        // After the failure, the button shows its starting text and close stays visible, so the
        // user can retry or close.
        assertEquals("立即更新", dialog.findViewById<TextView>(R.id.btn_update)!!.text.toString())
        assertEquals(android.view.View.VISIBLE, dialog.findViewById<TextView>(R.id.btn_close)!!.visibility)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aBrokenDecorationMenuFallsBackToTheLocalMenu_theReviewBuildHasNoMall() {
        val nav = com.vellevik.lib_base.bean.BottomNaviGaSettingBean(openDecoration = true)
        val shop = com.vellevik.lib_base.bean.ShopSwitchBean(id = "1", mallUrl = "https://m.example/mall")
        val broken = com.norvovia.bean.MainBottomMenuBean(listOf(com.norvovia.bean.RemoteMainBottomMenu(id = "x")))
        val info = com.norvovia.bean.MainLiveRoomInfo("https://m.example", shop, nav, broken)
        // buildMenus is called directly on data built here. keys gives the class name of each
        // menu's type.
        val keys = { com.norvovia.ui.HomeMenuLoader.buildMenus(info).menus.map { (it as com.norvovia.bean.LocalMainBottomMenu).menuType.javaClass.simpleName } }
        // A decoration entry with only an id is unusable, so the local three-tab menu is built
        // even though openDecoration is on.
        assertEquals(listOf("Home", "Mall", "Mine"), keys())
        prefs().edit().putBoolean("audit_version", true).apply()
        // buildMenus reads audit_version from the preferences on each call. In the review build
        // the mall tab is dropped.
        assertEquals(listOf("Home", "Mine"), keys())
    }
}
