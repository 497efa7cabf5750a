/*
 * Drives the home screen's bottom bar and the page above it. Room info arriving on the room flow
 * rebuilds the menu list, which is merged with the current one. select records the chosen menu,
 * and showCurrentMenu hides the other pages and shows or creates its own in one fragment
 * transaction, then publishes the key and menu pair. Action menus start a request instead of
 * selecting, and bar visibility is recomputed from the keyboard, fullscreen video and the current
 * page's web popup whenever one of them changes.
 */
package com.norvovia.ui

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.home2.MainMenuPolicy
import app.home2.MenuActionPolicy
import app.home2.RequestRunner
import app.home2.TabConfig
import app.privatedomain.PrivateDomainTrafficController
import app.home2.findTabByTag
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.R
import com.norvovia.bean.LocalMainBottomMenu
import com.norvovia.bean.LocalMainBottomMenu.LocalMenuType
import com.norvovia.bean.MainBottomMenu
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.bean.RemoteMainBottomMenu
import com.norvovia.databinding.ItemHomeMenuBinding
import com.norvovia.flutter.navigation.HomeFlutterPages
import com.norvovia.ui.web.OpenLinkFragment
import com.norvovia.ui.web.ShopMainFragment
import com.norvovia.ui.web.tbs.TbsOpenLinkFragment
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.ui.fragment.Review1Fragment
import com.norvovia.utils.LiveRoomsSwitchUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

/**
 * The home screen's bottom menu: built from the current room, it shows each menu's page in the
 * page container (keeping the pages of the other menus), runs action menus without changing the
 * selection, hides for the keyboard, fullscreen video and web popups, and recreates a page left
 * 30 s in the background.
 */
class HomeBottomMenuHelper(private val activity: HomeActivity) : DefaultLifecycleObserver {

    /**
     * Read through the activity on each use rather than stored.
     */
    private val binding get() = activity.getHomeBinding()

    /** The menus shown in the bar, each holding its page once shown. */
    private var menus: List<MainBottomMenu> = emptyList()
    /**
     * The menu whose page is shown; compared by identity, so a rebuilt but equal menu counts as a
     * new selection.
     */
    private var selected: MainBottomMenu? = null
    /**
     * Starts as the local Home menu; the collector skips that first value.
     */
    private val currentMenu = MutableStateFlow<MainBottomMenu>(LocalMainBottomMenu(LocalMenuType.Home))
    /**
     * Key and menu of the last shown page, null until something is shown.
     */
    private val selectedPair = MutableStateFlow<Pair<String, MainBottomMenu>?>(null)
    private var loadState = HomeMenuLoader.LoadState.Idle
    private var bottomBasicType = "0"

    var keyboardVisible: Boolean = false
        private set
    private var videoFullscreen = false
    /**
     * Pages that currently report an open web popup; the set ignores repeated show reports from
     * one page.
     */
    private val popupSources = LinkedHashSet<Fragment>()
    /**
     * The action whose request is in flight; a result is applied only while this still holds that
     * same object.
     */
    private var menuAction: RemoteMainBottomMenu? = null
    private val requestRunner by lazy { RequestRunner(activity.lifecycleScope) }

    /**
     * Zero means no stop has been recorded since the last resume.
     */
    private var stoppedAt = 0L
    private var hiddenWhenStopped = false

    val menuComponent: MenuComponent by lazy { MenuComponent() }

    fun currentMenuState(): StateFlow<MainBottomMenu> = currentMenu.asStateFlow()

    fun currentFragment(): Fragment? = selected?.currentFragment()

    override fun onCreate(owner: LifecycleOwner) {
        binding.homeBottomMenu.opaqueTouchBackground = binding.ivMenuBackground
        val scope = activity.lifecycleScope
        // drop(1) skips the initial Home value so only later changes reach the collector; the user
        // flow below drops its current value the same way.
        scope.launch { currentMenu.drop(1).collect(HomeBottomMenuHelperMenuChangeCollector(this@HomeBottomMenuHelper)) }
        scope.launch { selectedPair.filterNotNull().collect(HomeBottomMenuHelperMenuPairCollector(this@HomeBottomMenuHelper)) }
        scope.launch {
            LiveRoomsSwitchUtils.mLiveRoomInfoFlow.filterNotNull()
                .collect(HomeBottomMenuHelperLiveRoomCollector(this@HomeBottomMenuHelper))
        }
        scope.launch { LiveRoomsSwitchUtils.mAuditVersionFlow.collect(HomeBottomMenuHelperBoolCollector(this@HomeBottomMenuHelper)) }
        scope.launch { LiveRoomsSwitchUtils.mWebTbsFlow.collect(HomeBottomMenuHelperBoolCollector(this@HomeBottomMenuHelper)) }
        scope.launch {
            UserSession.userChangedFlow().drop(1).map { true }
                .collect(HomeBottomMenuHelperPublishedCollector(this@HomeBottomMenuHelper))
        }
        // Only a first creation with no menus waits for the room, under a recovery timeout.
        if (menus.isEmpty()) {
            loadState = HomeMenuLoader.LoadState.Loading
            scope.launch {
                runRecoveryTimeout(loadState, menus, HomeBottomMenuHelperInitialRoomFailedAction(this@HomeBottomMenuHelper))
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        stoppedAt = SystemClock.elapsedRealtime()
        // Kept so the resume can compare the bar's state before and after the background stay.
        hiddenWhenStopped = isBarHidden()
    }

    /** Back from the background: a due room refresh, and the current page recreated after 30 s. */
    fun onHostPostResume() {
        // Runs on every resume, even when no stop was recorded.
        activity.viewModel.notifyRoomRefresh()
        if (stoppedAt == 0L) return
        val elapsed = SystemClock.elapsedRealtime() - stoppedAt
        // Cleared so a further resume without a stop does not recover again.
        stoppedAt = 0L
        val current = selected ?: return
        // Null when no recovery is needed, leaving menus and pages as they are.
        val recovery = HomeMenuResumePolicy.createRecovery(
            menus, current, elapsed, hiddenWhenStopped, isBarHidden(),
            HomeBottomMenuHelperCopyMenuAction(this)
        ) ?: return
        menus = recovery.menus
        menuComponent.setMenus(menus)
        // force makes select show the page again even when the recovered menu is the same object.
        select(recovery.selected, force = true)
    }

    fun onNewIntent() {
        clearMenuAction()
    }

    // ---------------- building the menu ----------------

    fun updateBottomMenu() {
        LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.let { updateBottomMenu(it, false) }
    }

    fun updateBottomMenu(info: MainLiveRoomInfo, force: Boolean) {
        val built = HomeMenuLoader.buildMenus(info)
        val merged = MainMenuPolicy.mergeMenus(menus, built.menus)
        // A kept web page built from the room (local mall, mine index) is rebuilt once the room's link differs.
        merged.filter { menu -> menu.currentFragment().let { (it is OpenLinkFragment || it is TbsOpenLinkFragment) && it.arguments?.getString("url") != pageLink(menu) } }
            .forEach { it.setMFragment(null) }
        // Computed after the stale web pages were cleared, so those are removed below along with
        // pages of menus that did not survive the merge.
        val kept = merged.mapNotNull { it.currentFragment() }.toSet()
        menus.mapNotNull { it.currentFragment() }.filter { it !in kept }.forEach(::removePage)
        menus = merged
        bottomBasicType = built.bottomBasicType
        loadState = HomeMenuLoader.LoadState.Loaded
        menuComponent.setMenus(merged)
        // The previously selected menu is looked up by key in the new list; when it is gone,
        // nothing is selected here.
        val target = MainMenuPolicy.findMenu(MainMenuPolicy.menuKey(selected), merged) ?: return
        select(target, force)
    }

    /** The room did not load in time: the local menu without a room, so the user has a home. */
    fun onInitialRoomLoadFailed() {
        if (menus.isNotEmpty()) return
        // force shows the page even if the selection is unchanged; the Loaded state set inside is
        // then overwritten with Failed.
        updateBottomMenu(MainLiveRoomInfo(), true)
        loadState = HomeMenuLoader.LoadState.Failed
    }

    fun clearPublishedMenus() {
        // Pages are removed before the menus drop their references, since afterwards nothing would
        // find them.
        menus.mapNotNull { it.currentFragment() }.forEach(::removePage)
        menus.forEach { it.setMFragment(null) }
        menus = emptyList()
    }

    /** A copy of the menu without its page; the old page is removed. */
    fun copyMenu(menu: MainBottomMenu): MainBottomMenu {
        // The copy starts without a page, so the next show creates a fresh one.
        menu.currentFragment()?.let(::removePage)
        menu.setMFragment(null)
        return when (menu) {
            is RemoteMainBottomMenu -> menu.copy()
            is LocalMainBottomMenu -> menu.copy()
        }
    }

    // ---------------- selection and pages ----------------

    fun onMenuClick(menu: MainBottomMenu) {
        // Action menus run a request and keep the current selection; only non-action menus are
        // selected.
        if (!MenuActionPolicy.isNonActionMenu(menu)) {
            runMenuAction(menu as RemoteMainBottomMenu)
            return
        }
        if (menu === selected) return
        select(menu, force = false)
    }

    private fun select(menu: MainBottomMenu, force: Boolean) {
        // A same-menu call without force still goes on when the menu has lost its page, so the
        // page gets recreated.
        if (menu === selected && !force && menu.currentFragment() != null) return
        selected = menu
        // Computed before the assignment; for example, a rebuilt copy equal to the current menu
        // leaves emits false.
        val emits = currentMenu.value != menu
        currentMenu.value = menu
        // An equal menu does not re-emit the state flow, so it is shown here.
        if (!emits) {
            clearMenuAction()
            onImeVisibilityChanged(keyboardVisible)
            showCurrentMenu()
        }
    }

    fun showCurrentMenu() {
        val menu = selected ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        // A menu without a key cannot be tagged or matched to a tab and is not shown.
        val key = MainMenuPolicy.menuKey(menu) ?: return
        val fm = activity.supportFragmentManager
        val tx = fm.beginTransaction()
        // Every other visible page is hidden in the same transaction, so they stay added and keep
        // their state.
        menus.forEach { other ->
            other.currentFragment()?.takeIf { other !== menu && it.isAdded && !it.isHidden }?.let { tx.hide(it) }
        }
        val page = menu.currentFragment()
        if (page != null && page.isAdded) {
            tx.show(page)
        } else {
            // The page comes from the tab's provider, which calls createPage, or from createPage
            // directly when no tab has this key. It is added with the key as its tag.
            val created = menuComponent.tabs.findTabByTag(key)?.fragmentProvider?.invoke() ?: createPage(menu)
            menu.setMFragment(created)
            tx.add(R.id.home_page_container, created, key)
        }
        // Committed synchronously, and allowed after state is saved, so the page exists when the
        // pair is published.
        tx.commitNowAllowingStateLoss()
        activity.lifecycleScope.launch { selectedPair.value = createMenuPair(key, menu) }
        // Posted, so the record is made on a later turn of the main thread, after this
        // transaction's views are attached.
        binding.homePageContainer.post { activity.recordMenuDraw(key) }
    }

    private fun removePage(page: Fragment) {
        // Forgetting the popup first keeps a removed page from holding the bar hidden.
        popupSources.remove(page)
        val fm = activity.supportFragmentManager
        if (page.isAdded && !fm.isDestroyed) fm.beginTransaction().remove(page).commitNowAllowingStateLoss()
    }

    /** The page of a menu target; a target with no native page opens its link as a web page. */
    private fun createPage(menu: MainBottomMenu): Fragment = when (MainMenuPolicy.menuTarget(menu)) {
        "ShopMain" if !UserSession.isAuditVersion() && LiveRoomsSwitchUtils.isNativeHome() -> HomeFlutterPages.home(activity)
        "ShopMain" -> if (UserSession.isAuditVersion()) Review1Fragment.newInstance() else ShopMainFragment.newInstance()
        "PersonalCenter" if LiveRoomsSwitchUtils.isNativeMine() -> NativeMineFragment.newInstance()
        "ShortPlay" -> HomeShortVideoFragment.newInstance()
        "FlutterShortVideo" -> HomeFlutterPages.shortVideo(activity)
        else -> openLinkPage(pageLink(menu))
    }

    /** The link a web-page tab opens: a remote menu's own link, else the current room's mall or mine index. */
    private fun pageLink(menu: MainBottomMenu): String = (menu as? RemoteMainBottomMenu)?.link ?: when (MainMenuPolicy.menuTarget(menu)) {
        "MallMain" -> LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.mallUrl.orEmpty()
        "PersonalCenter" -> "%s/live/m/mine/index?zbid=%s".format(LiveRoomsSwitchUtils.getDomainUrl().removeSuffix("/"), LiveRoomsSwitchUtils.getZBId())
        else -> ""
    }

    /**
     * UserSession's isTbsEnabled picks which of the two web fragments opens the link.
     */
    private fun openLinkPage(link: String): Fragment =
        if (UserSession.isTbsEnabled()) TbsOpenLinkFragment.newInstance(link) else OpenLinkFragment.newInstance(link)

    // ---------------- action menus ----------------

    private fun runMenuAction(action: RemoteMainBottomMenu) {
        clearMenuAction()
        menuAction = action
        val roomId = LiveRoomsSwitchUtils.getZBId()
        // The action code depends on the action, the current selection and the link, so it is
        // taken before the request starts.
        val channel = MenuActionPolicy.resolveActionCode(action, selected, action.link)
        // isCurrent is true only while this action is still the one recorded; clearMenuAction or a
        // newer action makes it false.
        requestRunner.runRequest(
            isCurrent = { menuAction === action },
            request = { loadRemoteMenu(action, roomId, UserSession.getUserId(), channel) },
            onResult = { result ->
                menuAction = null
                when (result) {
                    is PrivateDomainTrafficController.FetchResult.Navigate ->
                        PrivateDomainTrafficController.navigateToH5(activity, result.url)
                    // A null result means nothing to open and is shown as a toast.
                    null -> ToastUtils.show("暂无可用内容")
                    else -> Unit
                }
            },
            onFailure = {
                menuAction = null
                ToastUtils.show("加载失败，请稍后重试")
            },
        )
    }

    fun clearMenuAction() {
        menuAction = null
        // Also cancels the runner, so clearing on a new intent or an equal reselection stops the
        // pending request.
        requestRunner.cancel()
    }

    // ---------------- hiding the bar ----------------

    fun onImeVisibilityChanged(visible: Boolean) {
        keyboardVisible = visible
        applyBarVisibility()
    }

    fun onVideoFullscreenChanged(full: Boolean) {
        videoFullscreen = full
        applyBarVisibility()
    }

    fun onWebPopupVisibilityChanged(source: Fragment, visible: Boolean) {
        // A page hiding its popup is removed. Any page can add itself, but only the current page's
        // entry hides the bar.
        if (visible) popupSources += source else popupSources -= source
        applyBarVisibility()
    }

    /** Closes the web popup of the current page, if it shows one. */
    fun dismissCurrentWebPopup(): Boolean {
        val page = currentFragment() ?: return false
        if (page !in popupSources) return false
        // The script runs on the first WebView found under the page's view, and the popup counts
        // as closed right away without waiting for the page to report it.
        findWebView(page.view)?.evaluateJavascript(CLICK_MASK_SCRIPT, null)
        popupSources -= page
        applyBarVisibility()
        return true
    }

    /**
     * Depth-first over children in index order; the first WebView found wins.
     */
    private fun findWebView(view: View?): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun isBarHidden(): Boolean {
        val page = currentFragment()
        // A popup on a page other than the current one does not hide the bar.
        return keyboardVisible || videoFullscreen || (page != null && page in popupSources)
    }

    private fun applyBarVisibility() {
        binding.homeBottomMenu.visibility = if (isBarHidden()) View.GONE else View.VISIBLE
    }

    /** How far the bar reaches over the page container, 0 while hidden. */
    fun nativeBottomMenuOverlapPx(): Int {
        if (isBarHidden()) return 0
        // For example, a container bottom of 2000 px and a bar top of 1850 px give 150; a bar
        // entirely below the container gives 0.
        return (binding.homePageContainer.bottom - binding.homeBottomMenu.top).coerceAtLeast(0)
    }

    private fun menuTitle(menu: MainBottomMenu): String =
        (menu as? RemoteMainBottomMenu)?.name?.takeIf { it.isNotBlank() } ?: when (MainMenuPolicy.menuTarget(menu)) {
            "ShopMain" -> "首页"
            "MallMain" -> "商城"
            "PersonalCenter" -> "我的"
            "ShortPlay" -> "短剧"
            "FlutterShortVideo" -> "短视频"
            // Untitled remote menus without a known target read as a service when they are action
            // menus.
            null -> if (menu is RemoteMainBottomMenu && menu.isActionMenu) "服务" else "更多"
            else -> "更多"
        }

    /** The tabs of the bar, one per menu. */
    inner class MenuComponent {
        var tabs: List<TabConfig> = emptyList()
            private set
        private var selectedKey: String? = null

        fun setMenus(list: List<MainBottomMenu>) {
            val container = binding.llMenuTabs
            // Tab views are rebuilt from scratch on every call, one inflated item per menu, added
            // straight to the container.
            container.removeAllViews()
            val inflater = LayoutInflater.from(container.context)
            tabs = list.map { menu ->
                val item = ItemHomeMenuBinding.inflate(inflater, container, true)
                item.tvMenuName.text = menuTitle(menu)
                // The click goes through the helper's click action with the menu this tab was
                // built for.
                item.root.setOnClickListener { HomeBottomMenuHelperMenuClickAction(this@HomeBottomMenuHelper)(menu) }
                // The tag is the menu key, or empty for a keyless menu, and the provider creates a
                // new page on each call.
                TabConfig(
                    tag = MainMenuPolicy.menuKey(menu).orEmpty(),
                    iconSelected = R.drawable.bg_home_menu_icon,
                    iconNormal = R.drawable.bg_home_menu_icon_normal,
                    imageView = item.ivMenuIcon,
                    textView = item.tvMenuName,
                    fragmentProvider = { createPage(menu) },
                )
            }
            // After a rebuild the last selected key is painted again; with no key or no selected
            // menu, every tab is painted as unselected.
            selectedKey?.let { key -> selected?.let { bindMenu(key, it) } } ?: tabs.forEach { paint(it, false) }
        }

        fun bindMenu(key: String, menu: MainBottomMenu) {
            selectedKey = key
            tabs.forEach { paint(it, false) }
            // A key with no tab leaves every tab unselected.
            tabs.findTabByTag(key)?.let { paint(it, true) }
        }

        private fun paint(tab: TabConfig, isSelected: Boolean) {
            tab.imageView.setImageResource(if (isSelected) tab.iconSelected else tab.iconNormal)
            tab.textView.setTextColor(
                ContextCompat.getColor(
                    tab.textView.context,
                    if (isSelected) R.color.home_menu_text_selected else R.color.home_menu_text_normal
                )
            )
            tab.textView.isSelected = isSelected
        }
    }

    private companion object {
        /**
         * Calls the page's popup tracker only when the page defined it, so pages without it ignore
         * the script.
         */
        const val CLICK_MASK_SCRIPT = "window.__vzanHomePopupTracker && window.__vzanHomePopupTracker.clickMask();"
    }
}
