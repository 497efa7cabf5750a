/*
 * Shows a TBS WebView page for the URL passed to newInstance, with a top bar of back, home, scan,
 * shop-switch and settings buttons. setupViews registers the result launchers, wires the buttons
 * and sets up the quick-switch controller. initData loads the URL and then collects several
 * app-wide flows on the view lifecycle: settings and audit state drive which top-bar icons are
 * visible, live-room and scan-code changes refresh the page, and window insets set the root
 * padding. Message events re-apply the login cookie and reload, do a plain reload, or refresh
 * after a short settling delay.
 */
package com.norvovia.ui.web.tbs

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import webcache.WebCacheSettings
import app.webcache.WebComponent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.databinding.FragmentTbsOpenLinkBinding
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.LoginUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.permission.PermissionRequester
import app.ui.ViewUtils
import app.prompt.PermissionRationale
import app.quickswitch.QuickSwitchController
import app.share.ClickGuard
import app.share.Logger
import app.share.UserSession

/**
 * Open link web view.
 */
class TbsOpenLinkFragment : BaseTbsWebViewFragment<HomeViewModel, FragmentTbsOpenLinkBinding>() {
    /**
     * Assigned in setupViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var quickSwitchController: QuickSwitchController
    /**
     * Reads the "url" argument once; missing arguments or key yield an empty string, which also
     * disables the live-room refresh in initData.
     */
    private val urlLazy = lazy { arguments?.getString("url") ?: "" }
    /**
     * Kept lazy so registration happens on first access, which setupViews forces early.
     */
    private val shopSwitchLauncherLazy = lazy { registerShopSwitchLauncher() }
    private val qrScanLauncherLazy = lazy { registerQrScanLauncher() }

    private val qrScanLauncher by qrScanLauncherLazy
    private val shopSwitchLauncher by shopSwitchLauncherLazy
    /**
     * Last live-room info acted on, used to skip refreshes when the flow emits an equal value.
     */
    private var liveRoomInfo: MainLiveRoomInfo? = null

    private val url: String by urlLazy


    private fun registerShopSwitchLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }
    }

    /**
     * A scan result arrives in the "scan_result" extra and is passed to handleDeepLink; a
     * cancelled scan without data does nothing.
     */
    private fun registerQrScanLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = result.data
            data?.getStringExtra("scan_result")?.let { code ->
                Logger.log("===========scan_result======$code")
                webViewModel.handleDeepLink(this@TbsOpenLinkFragment, code)
            }
        }
    }

    override fun initData() {
        super.initData()
        // Re-evaluates the top bar on every basic-settings emission, reading the audit flag from
        // UserSession.
        viewLifecycleOwner.lifecycleScope.launch {
            LoginUtils.appBasicSettingFlow.collect { _ ->
                updateTopBar()
            }
        }

        loadUrl(url)
        // Seeding with the current value means that if the collector first sees this same info, it
        // does not reload the page just loaded.
        liveRoomInfo = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomsSwitchUtils.mLiveRoomInfoFlow.collect {
                // Refresh happens only for a non-blank URL and a non-null info that differs by
                // equals; null emissions keep the previous info.
                if (url.isNotBlank()) {
                    if (it != null) {
                        if (it != liveRoomInfo) {
                            liveRoomInfo = it
                            refreshPage()
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The audit flag from this flow is passed explicitly instead of being read from
            // UserSession.
            LiveRoomsSwitchUtils.mAuditVersionFlow.collect {
                updateTopBar(it)
            }
        }

        // 通知主窗口适配各键盘高度
        viewLifecycleOwner.lifecycleScope.launch {
            // Bottom padding with the keyboard shown is ime bottom minus 60dp minus nav-bar
            // bottom, e.g. 900 − 180 (at density 3) − 120 = 600px; with it hidden, the nav-bar top
            // inset is used.
            viewModel.applyInsetsFlow.collect {
                Logger.log("=====left==mApplyWindowInsetsFlow=====insets===${it.insets}")
                val rootInsets = it.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val isImeVisible = it.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeInsets =
                    it.insets.getInsets(WindowInsetsCompat.Type.ime())
                val navBarbottom =
                    it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navBarTop =
                    it.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                Logger.log(
                    "=====left==" + rootInsets.left
                            + "===" + rootInsets.right
                            + "=====navBarbottom=" + navBarbottom
                            + "navBarTop:" + navBarTop
                            + "========$isKeyboardOpen"
                )

                binding.root.setPadding(
                    rootInsets.left,
                    rootInsets.top,
                    rootInsets.right,
                    if (isImeVisible) imeInsets.bottom - WebViewConfig.dp2px(
                        requireActivity(),
                        60f
                    ) - navBarbottom else navBarTop
                )
            }
        }

        // Every scan-app-code emission triggers a page refresh.
        viewLifecycleOwner.lifecycleScope.launch {
            IntentUtils.mIntentScanAppCodeFlow.collect {
                refreshPage()
            }
        }
    }


    /**
     * Called without an argument, it reads the audit status from UserSession.
     */
    private fun updateTopBar(isAuditVersion: Boolean = UserSession.isAuditVersion()) {
        val basicSetting = UserSession.getAppBasicSetting()

        ViewUtils.setVisible(binding.ivScan, basicSetting.shouldShowTopScan(true))

        // The switch icon needs a non-audit build and topTabSwitchZbOpen of 1 or -1; a value of 0,
        // for example, hides it.
        val shouldShowTopBarSwitch =
            !isAuditVersion && (
                    basicSetting.topTabSwitchZbOpen == 1 || basicSetting.topTabSwitchZbOpen == -1)
        ViewUtils.setVisible(binding.ivSwitch, shouldShowTopBarSwitch)
    }

    override fun setupViews() {
        // Touching both lazies forces registerForActivityResult during view setup; the Activity
        // Result API throws if registration happens after the fragment is started, e.g. on a first
        // click.
        shopSwitchLauncher
        qrScanLauncher
        // The controller's shop-switch callback uses the same launcher as ivSwitch.
        quickSwitchController = QuickSwitchController(
            this,
            binding.root,
            binding.rlTop,
            onClickShopSwitch = {
                val intent = ShopLiveSwitchActivity.createIntent(requireActivity())
                shopSwitchLauncher.launch(intent)
            })
        quickSwitchController.setup()


        binding.ivBack.setOnClickListener {
            // ClickGuard drops rapid repeat taps.
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // Navigates only within web history and does nothing when there is none.
            if (binding.webView.canGoBack()) binding.webView.goBack()
        }

        binding.ivSwitch.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            activity?.let {
                // Launching needs an attached activity and an added fragment.
                if (isAdded)
                    shopSwitchLauncher.launch(ShopLiveSwitchActivity.createIntent(it))
            }
        }

        ViewUtils.setVisible(binding.ivSetting, true)
        binding.ivSetting.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            IntentUtils.startSoftwareSettingsActivity(requireActivity())
        }

        ViewUtils.setVisible(binding.ivHome, true)
        binding.ivHome.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // Reloads the original argument URL, not the page currently shown.
            loadUrl(url)
        }

        updateTopBar()

        // Requests the camera permission with a rationale; the scanner opens only if all
        // permissions were granted and the fragment is still added, and its result goes to the
        // qrScanLauncher callback.
        binding.ivScan.setOnClickListener {
            val permissions = arrayOf(
                Manifest.permission.CAMERA
            )
            val act = activity
            if (act != null && isAdded) {
                PermissionRequester.with(act)
                    .permission(permissions)
                    .rationale(PermissionRationale(R.string.base_web_scan_permission_request))
                    .request { _, all ->
                        if (all && isAdded) {
                            qrScanLauncher.launch(IntentUtils.startQRCodeScan(act))
                        }
                    }
            }
        }

        // The quick-switch panel starts closed.
        quickSwitchController.setOpen(isOpen = false)
    }

    override fun onPageFinishedHook(view: WebView?, url: String?) {
        super.onPageFinishedHook(view, url)
        // The back icon is shown only while web history exists; any Throwable here is swallowed.
        try {
            ViewUtils.setVisible(binding.ivBack, webView?.canGoBack() == true)
        } catch (e: Throwable) {
        }

    }

    override fun getViewModelClass() = HomeViewModel::class.java

    /**
     * Scoping the ViewModel to the activity shares HomeViewModel, including applyInsetsFlow, with
     * other fragments of that activity.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentTbsOpenLinkBinding.inflate(inflater, container, false)

    override fun createWebView() = binding.webView

    override fun getComponent(): WebComponent {
        return WebComponent(
            enableWebCacheAcceleration = !WebCacheSettings.isDisabled(),
            enableDemoUiKit = true
        )
    }

    override fun onTitleReceived(title: String) {
        binding.tvTitle.text = title
        Logger.logWithTag(logTag, "setTitle = ${binding.tvTitle.text}")
    }

    override fun onPageHostChanged(url: String) {
        // The host is shown with a "T: " prefix; whether it is visible is decided by
        // setDebugVisibility.
        binding.tvUrl.text = "T: $url"
        setDebugVisibility(binding.tvUrl)
    }

    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        when (event.code) {
            // re-apply the login cookie and reload the page
            655366 -> {
                webView?.apply {
                    // With no loaded URL the cookie step is skipped, but the reload below still
                    // runs.
                    val webUrl = this.url

                    if (webUrl != null) {
                        CookieManager.getInstance().apply {
                            setAcceptCookie(true)
                            // The cookie has the form "app_<key>=<value>", built from the
                            // session's current values.
                            setCookie(
                                webUrl,
                                "app_${UserSession.getCookieKey()}=${UserSession.getCookieValue()}"
                            )
                        }

                        // Runs in the fragment's lifecycleScope alongside the reload, which does
                        // not wait for it.
                        lifecycleScope.launch {
                            syncCookieState()
                        }
                    }
                    reload()
                }


            }

            655378 -> {
                // Reloads without touching cookies.
                webView?.reload()
            }

            // refresh once the shop switch has settled and nothing else changed meanwhile
            655368 -> {
                // The view and activity are captured now so the delayed check can tell whether
                // either was replaced.
                val rootView = view ?: return
                val attachedActivity = activity ?: return
                val shopId = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id

                // Snapshot of user id, token and audit flag; any change during the delay cancels
                // the refresh.
                val loginSnapshot = Triple(
                    UserSession.getUserId(), UserSession.getUserToken(), UserSession.isAuditVersion()
                )

                viewLifecycleOwner.lifecycleScope.launch {
                    // Lets the switch settle: if two shop switches arrive within 300ms, the first
                    // coroutine sees a different shop id and returns, and only the second
                    // refreshes.
                    delay(300)

                    if (
                        !isAdded || isDetached ||
                        view !== rootView
                        || activity !== attachedActivity || attachedActivity.isFinishing || attachedActivity.isDestroyed
                        || loginSnapshot != Triple(
                            UserSession.getUserId(), UserSession.getUserToken(), UserSession.isAuditVersion()
                        )
                        || LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id != shopId
                    ) return@launch

                    refreshPage()
                }
            }
        }
    }

    override fun onTopBarVisibleChanged(value: String?) {
        // The top bar is hidden only for the literal value "0"; null and every other value show it.
        ViewUtils.setVisible(binding.rlTop, value != "0")
    }

    companion object {
        /**
         * Stores the URL under the "url" key that urlLazy reads back.
         */
        fun newInstance(url: String): TbsOpenLinkFragment {
            return TbsOpenLinkFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                }
            }
        }
    }

    /**
     * The suffix always contains " hideMainBottomMenu " and adds " isHomeDecorate " when
     * decoration is open; the surrounding spaces keep the tokens apart in the user agent.
     */
    override fun getUserAgentSuffix(): String {
        val sb = StringBuilder()
        sb.append(" hideMainBottomMenu ")
        if (LiveRoomsSwitchUtils.isOpenDecoration()) {
            sb.append(" isHomeDecorate ")
        }

        return sb.toString()
    }
}
