/*
 * Shows a web page, whose URL comes from the fragment arguments, inside a WebView fragment with a
 * top bar for back, settings, refresh, scan and shop switching. newInstance stores the URL, and
 * onViewCreated loads it. onViewCreated also starts collectors tied to the view lifecycle: they
 * set top-bar visibility, refresh the page when the live-room info changes or a scan-app-code
 * event arrives, and turn window insets into root padding. initViews registers the shop-switch and
 * scan result launchers, and scan results are passed on to webViewModel.handleScanResult. Message
 * events either sync the session cookie and reload, or refresh after a delayed check that nothing
 * relevant changed.
 */
package com.norvovia.ui.web

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.permission.PermissionRequester
import app.quickswitch.QuickSwitchController
import app.share.ClickGuard
import app.share.Logger
import app.share.UserSession
import app.prompt.PermissionRationale
import app.ui.ViewUtils
import app.web.CookieHelper
import app.webcache.WebCacheManager
import app.webcache.WebComponent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.databinding.FragmentOpenLinkBinding
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.LoginUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OpenLinkFragment : BaseWebViewFragment<HomeViewModel, FragmentOpenLinkBinding>() {

    /**
     * Last live-room info this page was loaded or refreshed for, used to ignore repeated emissions
     * of the same value.
     */
    private var liveRoomInfo: MainLiveRoomInfo? = null

    lateinit var quickSwitchController: QuickSwitchController

    companion object {
        /**
         * Stores the URL under the "url" key, which getUrlArgument reads back, so the fragment
         * keeps its URL across re-creation through its arguments.
         */
        fun newInstance(url: String): OpenLinkFragment {
            val fragment = OpenLinkFragment()
            val args = Bundle()
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }


    }

    /**
     * Evaluated once on first use; it is an empty string when no "url" argument was supplied.
     */
    private val url by lazy {
        getUrlArgument()
    }
    private val shopSwitchLauncher by lazy {
        createShopSwitchLauncher()
    }
    private val scanLauncher by lazy {
        createScanLauncher()
    }

    private fun getUrlArgument(): String {
        // A missing bundle or key both give "", which the live-room collector treats as blank and
        // never refreshes for.
        return arguments?.getString("url") ?: ""
    }

    /**
     * 店铺切换结果处理
     */
    private fun createShopSwitchLauncher() =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onShopSwitchResult(it)
        }

    /** 店铺切换结果（空实现） */
    private fun onShopSwitchResult(result: ActivityResult) {
    }

    private fun createScanLauncher(): ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onScanResult(it)
        }


    /**
     * Returns silently when the result has no data Intent or no "scan_result" string, e.g. when
     * the user backs out of the scanner.
     */
    private fun onScanResult(result: ActivityResult) {
        val intent = result.data ?: return
        val scanResult = intent.getStringExtra("scan_result") ?: return
        Logger.d("===========scan_result======" + scanResult)
        webViewModel.handleScanResult(this, scanResult)
    }

    /**
     * 启动店铺切换
     */
    private fun launchShopSwitch() {
        shopSwitchLauncher.launch(ShopLiveSwitchActivity.createIntent(requireActivity()))
    }

    /**
     * 返回按钮点击事件
     */
    private fun onBackClick(view: View) {
        if (ClickGuard.isFastClick()) return
        activity?.onBackPressedDispatcher?.onBackPressed()
    }


    /**
     * 软件设置按钮点击事件
     */
    private fun onSettingsClick(view: View) {
        if (ClickGuard.isFastClick()) return
        IntentUtils.startSoftwareSettingsActivity(requireActivity())
    }

    /**
     * 切换店铺按钮点击事件
     */
    private fun onShopSwitchClick(view: View) {
        if (ClickGuard.isFastClick()) return
        // Both the activity check and isAdded must pass before launching, so a click arriving
        // after detach does nothing.
        val act = activity ?: return
        if (!isAdded) return
        shopSwitchLauncher.launch(ShopLiveSwitchActivity.createIntent(act))
    }

    /**
     * 刷新按钮点击事件
     */
    private fun onRefreshClick(view: View) {
        if (ClickGuard.isFastClick()) return
        // Reloads the URL from the arguments, not the page currently shown, so in-page navigation
        // is discarded.
        loadUrl(url)
    }

    /**
     * 扫码按钮点击事件：申请相机权限后跳转二维码/条码扫描页
     */
    private fun onScanClick(view: View) {
        // Only the camera permission is requested, and the rationale string is shown when the
        // requester decides one is needed.
        arrayOf<String>(Manifest.permission.CAMERA).let { permissions ->
            val act = activity ?: return
            if (!isAdded) return
            PermissionRequester.with(act)
                .permission(permissions)
                .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
                .request { _, allGranted ->
                    if (allGranted && isAdded) {
                        scanLauncher.launch(IntentUtils.startQRCodeScan(act))
                    }
                }
        }
    }

    /**
     * 根据审核版本/置顶开关更新顶部区域（扫码、店铺切换）的显示状态
     *
     * @param isAuditVersion 是否审核版本
     */
    private fun updateTopViews(isAuditVersion: Boolean = UserSession.isAuditVersion()) {
        // The switch button shows only outside the audit version and when topTabSwitchZbOpen is 1
        // or -1; for example 0 hides it, and an audit version hides it whatever the setting.
        val appBasicSettingBean = UserSession.getAppBasicSetting()
        ViewUtils.setVisible(binding.ivScan, appBasicSettingBean.shouldShowTopScan(true))
        ViewUtils.setVisible(
            binding.ivSwitch, if (isAuditVersion) {
                false
            } else {
                appBasicSettingBean.topTabSwitchZbOpen == 1 || appBasicSettingBean.topTabSwitchZbOpen == -1
            }
        )
    }

    /**
     * Not attached to the container here; the fragment framework adds the returned root itself.
     */
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentOpenLinkBinding = FragmentOpenLinkBinding.inflate(inflater, container, false)

    override fun initViews() {
        // 预先注册 launcher（需在视图初始化阶段完成）
        shopSwitchLauncher
        scanLauncher

        // The controller is attached right away and starts collapsed (see the end of this method);
        // its shop-switch callback uses the same launcher as the switch button.
        quickSwitchController = QuickSwitchController(
            this,
            binding.root,
            binding.rlTop,
            onOpenShopSwitch = { launchShopSwitch() }
        ).also { it.attach() }

        binding.ivBack.setOnClickListener { onBackClick(it) }
        ViewUtils.setVisible(binding.ivSetting, true)
        binding.ivSetting.setOnClickListener { onSettingsClick(it) }
        binding.ivSwitch.setOnClickListener { onShopSwitchClick(it) }
        // OpenLinkFragment 需要显示刷新按钮
        ViewUtils.setVisible(binding.ivRefresh, true)
        binding.ivRefresh.setOnClickListener { onRefreshClick(it) }
        // Uses the current audit flag from UserSession; later changes come from the flows
        // collected in onViewCreated.
        updateTopViews()

        binding.ivScan.setOnClickListener { onScanClick(it) }
        quickSwitchController.setExpanded(false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Every collector is launched in viewLifecycleOwner's scope, so it stops when the view is
        // destroyed and starts again with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            LoginUtils.appBasicSettingFlow.collect {
                updateTopViews()
            }
        }
        loadUrl(url)

        // Read before collecting so that an emission equal to this value does not trigger
        // refreshPage; only a different, non-null info refreshes, and only when a URL exists.
        liveRoomInfo = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value

        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomsSwitchUtils.mLiveRoomInfoFlow.collect {
                if (url.isNotBlank() && it != null && it != liveRoomInfo) {
                    liveRoomInfo = it
                    refreshPage()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomsSwitchUtils.mAuditVersionFlow.collect {
                // Uses the audit flag from the flow rather than UserSession, so the switch button
                // follows the emitted value at once.
                updateTopViews(it)
            }
        }
        //  设置状态栏
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.applyInsetsFlow.collect {
                Logger.d("=====left==mApplyWindowInsetsFlow=====insets===" + it.insets)
                val systemBars = it.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeVisible = it.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeBottom =
                    it.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarBottom =
                    it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navBarTop =
                    it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                Logger.d(
                    "=====left==" + systemBars.left + "===" + systemBars.right +
                            "=====navBarbottom=" + navBarBottom + "navBarTop:" + navBarTop +
                            "========" + isMainTab
                )
                // With the keyboard open, the bottom padding is the IME inset minus 60dp minus the
                // nav bar; for example 900px IME, 60dp at density 3 = 180px, and a 120px nav bar
                // give 600px. With the keyboard closed it is the nav bar's top inset.
                binding.root.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    if (imeVisible) imeBottom - WebViewConfig.dp2px(
                        requireActivity(),
                        60f
                    ) - navBarBottom else navBarTop
                )
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            IntentUtils.mIntentScanAppCodeFlow.collect {
                // Any emission refreshes, whatever the value; true is passed to refreshPage for
                // this case only.
                refreshPage(true)
            }
        }
    }

    override fun getViewModelClass(): Class<HomeViewModel> =
        HomeViewModel::class.java

    override fun onPageStartedExtra(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStartedExtra(view, url, favicon)
    }

    override fun onPageFinishedExtra(view: WebView?, url: String?) {
        super.onPageFinishedExtra(view, url)
        try {
            // The back button is visible only while the WebView has history; any throwable here is
            // swallowed so page-finished handling continues.
            ViewUtils.setVisible(binding.ivBack, getWebView()?.canGoBack() ?: false)
        } catch (_: Throwable) {
        }
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
    }

    override fun onUrlHostChanged(url: String) {
        binding.tvUrl.text = url
        setDebugVisibility(binding.tvUrl)
    }

    /**
     * Always yields " hideMainBottomMenu ", and " hideMainBottomMenu  isHomeDecorate " when
     * decoration is open; the surrounding spaces keep the tokens apart from the base agent.
     */
    override fun getUserAgentSuffix(): String = buildString {
        append(" hideMainBottomMenu ")
        if (LiveRoomsSwitchUtils.isOpenDecoration()) {
            append(" isHomeDecorate ")
        }
    }

    /**
     * 顶部栏显示控制："0" 隐藏，其余显示
     */
    override fun onTopBarVisibleChanged(value: String?) {
        // Only the exact string "0" hides the bar; null or any other value shows it.
        ViewUtils.setVisible(binding.rlTop, value != "0")
    }

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun getContainerLayout(): LinearLayout = binding.ll

    /**
     * Pull-to-refresh is enabled only when the web cache is disabled.
     */
    override fun getPullConfig(): WebComponent = WebComponent(
        enable = !WebCacheManager.isEnabled(),
        hideOriginal = true
    )

    override fun getHostActivity(): FragmentActivity = requireActivity()

    override fun onMessageEvent(messageEvent: MessageEvent<Any>) {
        super.onMessageEvent(messageEvent)
        when (messageEvent.code) {
            655366 -> {
                // Writes an app_-prefixed cookie for the current page URL from the session key and
                // value, then reloads so the page picks it up; nothing is synced if the WebView
                // has no URL.
                getWebView()?.url?.let { url ->
                    CookieHelper.syncCookie(
                        url,
                        "app_" + UserSession.getCookieKey() + "=" + UserSession.getCookieValue()
                    )
                }
                getWebSession()
                    ?.getUrlLoader()
                    ?.reload()
            }
            655368 -> {
                val view = getView()
                val act = getActivity()
                if (view != null && act != null) {
                    // The shop id and a uid/token/audit triple are captured now and compared again
                    // after the 300 ms delay.
                    val sid = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id
                    val sessionKey = Triple(
                        UserSession.getUid(),
                        UserSession.getToken(),
                        UserSession.isAuditVersion()
                    )
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(300)
                        // The refresh is dropped if, during the delay, the view or activity was
                        // replaced or finished, the session changed, or the selected shop changed,
                        // so a stale event cannot refresh a page that moved on.
                        if (!isAdded || isDetached || getView() !== view) return@launch
                        if (getActivity() !== act || act.isFinishing || act.isDestroyed) return@launch
                        if (sessionKey != Triple(
                                UserSession.getUid(),
                                UserSession.getToken(),
                                UserSession.isAuditVersion()
                            )
                        ) return@launch
                        val curSid = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id
                        if (curSid != sid) return@launch
                        refreshPage()
                    }
                }
            }
            655378 -> {
                // Reloads through the web session's URL loader without touching cookies or the
                // stored live-room info.
                getWebSession()
                    ?.getUrlLoader()
                    ?.reload()
            }
        }
    }
}
