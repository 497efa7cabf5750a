/*
 * Hosts a shop web page in a WebView fragment, with a top bar for going back, switching live
 * rooms, opening the mall and scanning codes. initData collects several flows for as long as the
 * view exists: room-info changes load the mall URL, basic-setting and audit flags redraw the top
 * bar, window insets pad the root view, and scan-code intents refresh the page. initView registers
 * two activity-result launchers and wires the top-bar clicks to them. Scan results are passed on
 * to webViewModel, and the base class calls the override hooks for page start, title, URL host,
 * user agent and containers.
 */
package com.norvovia.ui.web

import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import app.share.ClickGuard
import app.share.Logger
import app.share.UserSession
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.databinding.FragmentShopMainBinding
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.LoginUtils
import com.norvovia.utils.WebViewConfig
import com.norvovia.viewmodel.HomeViewModel
import app.quickswitch.QuickSwitchController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import app.prompt.PermissionRationale
import ra.v0_2
import app.ui.ViewUtils

class ShopMainFragment : BaseWebViewFragment<HomeViewModel, FragmentShopMainBinding>() {

    private lateinit var quickSwitchController: QuickSwitchController

    private var paused: Boolean = false

    override fun onPageStartedExtra(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        super.onPageStartedExtra(view, url, favicon)
        Logger.logTag(LOG_TAG, "onPageStarted url = $url")
        // A null url counts as not matching, so the back button stays visible; a url containing
        // "#/FixupIndex/" hides it.
        val isFixupIndex = url?.contains(FIXUP_INDEX_MARK)?:false
        ViewUtils.setVisible(binding.ivBack, !isFixupIndex)
    }


    override fun initData() {
        super.initData()
        viewLifecycleOwner.lifecycleScope.launch {
            LoginUtils.appBasicSettingFlow.collect {
                refreshTopBar()
            }
        }
        Logger.logTag(LOG_TAG,"initData")
        // Remembers the last room info so that repeated emissions of an equal value do nothing. It
        // is stored before the token check, so a value that arrives while logged out is skipped,
        // and the same value arriving again later is skipped too.
        var lastRoomInfo:MainLiveRoomInfo? = null
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomsSwitchUtils.mLiveRoomInfoFlow.collect { roomInfo ->
                if (roomInfo == lastRoomInfo || roomInfo == null) {
                    return@collect
                }
                lastRoomInfo = roomInfo
                val mShopSwitch = roomInfo.mShopSwitch
                if(UserSession.getToken().isEmpty()){
                    return@collect
                }
                ViewUtils.setVisible(binding.ivBack, false)
                // The empty placeholder shows when the mall URL is null or empty, and an empty
                // string is still passed to loadWebUrl in that case.
                ViewUtils.setVisible(binding.ivEmpty, mShopSwitch?.mallUrl.isNullOrEmpty())
                loadWebUrl(mShopSwitch?.mallUrl ?: "")
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            LiveRoomsSwitchUtils.mAuditVersionFlow.collect { isAuditVersion ->
                refreshTopBar(isAuditVersion)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.applyInsetsFlow.collect { onApplyWindowInsetsBean ->
                Logger.log("=====left==mApplyWindowInsetsFlow=====insets===" + onApplyWindowInsetsBean.insets)
                val systemBars = onApplyWindowInsetsBean.insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeVisible = onApplyWindowInsetsBean.insets.isVisible(WindowInsetsCompat.Type.ime())
                val imeBottom = onApplyWindowInsetsBean.insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarBottom = onApplyWindowInsetsBean.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val navBarTop = onApplyWindowInsetsBean.insets.getInsets(WindowInsetsCompat.Type.navigationBars()).top
                // Each emission resets all four paddings. When the keyboard is hidden, the bottom
                // padding takes the navigation bar's top inset, not its bottom inset.
                Logger.log("=====left==" + systemBars.left + "===" + systemBars.right + "=====navBarbottom=" + navBarBottom + "navBarTop:"+navBarTop +"========${currentState()}")
                // While the keyboard is shown, the bottom padding keeps the page above it
                binding.root.setPadding(systemBars.left, systemBars.top, systemBars.right, if(imeVisible) {
                    // Worked example: with imeBottom 900, a dp2px result of 180 and navBarBottom
                    // 120, the bottom padding is 600.
                    imeBottom - WebViewConfig.dp2px(requireActivity(), 60f) - navBarBottom
                } else {
                    navBarTop
                })
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            IntentUtils.mIntentScanAppCodeFlow.collect {
                // Every emission refreshes the page, and the value it carries is not read.
                refreshPage(true)
            }
        }
    }

    /**
     * The default argument reads the audit flag when the call is made, while the audit flow passes
     * in the value it emitted.
     */
    private fun refreshTopBar(isAuditVersion: Boolean = UserSession.isAuditVersion()) {
        val basicSetting = UserSession.getAppBasicSetting()
        val topScan = basicSetting.shouldShowTopScan(true)
        ViewUtils.setVisible(binding.ivScan, topScan)
        // A topTabSwitchZbOpen of 1 or -1 shows the switch tab, and any other value such as 0
        // hides it; an audit version always hides it.
        val switchTab =
            !isAuditVersion && (basicSetting.topTabSwitchZbOpen == 1 || basicSetting.topTabSwitchZbOpen == -1)
        ViewUtils.setVisible(binding.tvSwitch, switchTab)
    }

    // Register for activity result for live room switch
    private val switchLauncher: ActivityResultLauncher<Intent> by lazy {
        // Built lazily but forced in initView, because AndroidX requires registerForActivityResult
        // to run before the fragment reaches STARTED, which a first click could come too late for.
        createSwitchLauncher()
    }

    private fun createSwitchLauncher(): ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            onSwitchResult(it)
        }

    private fun onSwitchResult(it: ActivityResult) {
    }

    private val scanLauncher: ActivityResultLauncher<Intent> by lazy {
        createScanLauncher()
    }

    private fun createScanLauncher(): ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            onScanResult(it)
        }

    private fun onScanResult(result: ActivityResult) {
        // A missing result intent or a missing "scan_result" extra is ignored without any call.
        result.data?.let { data ->
            data.getStringExtra("scan_result")?.let { code ->
                Logger.log("===========scan_result======$code")
                webViewModel.handleScanResult(this@ShopMainFragment, code)
            }
        }
    }

    private fun openSwitchActivity(){
        switchLauncher.launch(ShopLiveSwitchActivity.createIntent(requireActivity()))
    }

    private val binding: FragmentShopMainBinding
        get() = requireBinding()

    private fun onBackClick(iv: View) {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun onSwitchClick(tv: View) {
        switchLauncher.launch(ShopLiveSwitchActivity.createIntent(requireActivity()))
    }

    private fun onMallClick(iv: View) {
        // Repeated taps that ClickGuard reports as fast are dropped before the room info is read.
        if (ClickGuard.isFastClick()) return
        val mLiveRoomInfo = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value
        // let runs even when mShopSwitch is null, so a null switch or a blank mallUrl falls
        // through to doSwitch.
        mLiveRoomInfo?.mShopSwitch.let {
            val mallUrl = it?.mallUrl
            if (!mallUrl.isNullOrBlank()){
                restartWeb(mallUrl)
            } else {
                lifecycleScope.launch {
                    // A blank live room id is replaced by "0" before switching. The coroutine uses
                    // the fragment's lifecycleScope, not the view's.
                    LiveRoomsSwitchUtils.doSwitch(LiveRoomsSwitchUtils.getZBId().ifBlank { "0" })
                }
            }
        }
    }

    private fun onScanClick(iv: View) {
        val permissionScan = arrayOf(android.Manifest.permission.CAMERA)
        v0_2.b0(requireActivity())
            .s(permissionScan)
            .g(PermissionRationale(R.string.base_web_scan_permission_request))
            .t { permissions: List<String?>, allGranted: Boolean ->
                onCameraPermissionResult(permissions, allGranted)
            }
    }

    private fun onCameraPermissionResult(
        permissions: List<*>,
        allGranted: Boolean
    ) {
        // The scanner opens only if every requested permission was granted; any denial ends here
        // silently.
        if (!allGranted) {
            return
        }
        scanLauncher.launch(IntentUtils.startQRCodeScan(requireActivity()))
    }

    override fun onUrlHostChanged(url: String) {
        binding.tvUrl.text = url
        // The host text is always set, and setDebugVisibility decides whether tvUrl is shown.
        setDebugVisibility(binding.tvUrl)
    }

    /**
     * Returning the activity scopes view models obtained through this owner to the host activity
     * instead of to this fragment.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun initView() {
        // These bare reads only trigger the lazy initializers, so both launchers are registered
        // during view setup.
        switchLauncher
        scanLauncher
        quickSwitchController = QuickSwitchController(
            this,
            binding.root,
            binding.rlTop,
            onSwitchNavigate = {
                openSwitchActivity()
            }
        )
        quickSwitchController.setup()
        binding.ivBack.setOnClickListener {
            onBackClick(it)
        }
        binding.tvSwitch.setOnClickListener {
            onSwitchClick(it)
        }
        // The mall button is always shown, unlike the scan and switch controls, whose visibility
        // refreshTopBar sets from settings.
        ViewUtils.setVisible(binding.ivMall,true)
        binding.ivMall.setOnClickListener {
            onMallClick(it)
        }
        refreshTopBar()
        binding.ivScan.setOnClickListener {
            onScanClick(it)
        }
    }

    override fun onTitleChanged(title: String) {
        binding.tvTitle.text = title
        Logger.logTag(LOG_TAG,"setTitle = ${binding.tvTitle.text}")
    }

    override fun getUserAgentSuffix(): String {
        return buildString {
            if (LiveRoomsSwitchUtils.isOpenDecoration()) {
                // Appended only when decoration is open; otherwise the suffix is an empty string.
                append(" isHomeDecorate  hideMainBottomMenu  ")
            }
        }
    }

    override fun getContainerLayout(): ViewGroup {
        return binding.ll
    }

    override fun getRefreshLayout(): SmartRefreshLayout {
        return binding.refreshLayout
    }

    override fun getViewModelClass() = HomeViewModel::class.java

    @Throws(JSONException::class)
    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        // Only this event code schedules a refresh, after a 300 ms delay, and every other code is
        // handled by the superclass alone.
        if(event.code == 655368) {
            Logger.logTag(LOG_TAG,"POST_MSG_REFRESH_HOME_CURRENT")
            lifecycleScope.launch {
                delay(300L)
                Logger.logTag(LOG_TAG,"toRefresh")
                refreshPage()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        Logger.logTag(LOG_TAG,"onResume")
        paused = false
    }

    companion object {
        fun newInstance(): ShopMainFragment = ShopMainFragment()
        const val LOG_TAG = "ShopMain===>"
        const val FIXUP_INDEX_MARK = "#/FixupIndex/";

    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentShopMainBinding {
        // attachToParent is false, so the caller is responsible for adding the returned root to a
        // container.
        return FragmentShopMainBinding.inflate(inflater, container, false)
    }
}
