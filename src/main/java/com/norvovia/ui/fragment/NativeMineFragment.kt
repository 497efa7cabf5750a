/*
 * Shows a Compose screen for a live room on an MVI base fragment: it renders the view model's UI
 * state and sends user intents back to it. One-shot effects from the view model become navigation,
 * toasts, or a QR scan behind a camera permission check, and the scan result is passed to
 * ScanController. The fragment sends Visibility intents on resume, pause, hide and view teardown,
 * so the view model knows when the screen can be seen. The shared room flow and event bus messages
 * lead to Refresh intents. The roomInfo and pendingRefresh fields stop the next resume from
 * loading the same data again.
 */
package com.norvovia.ui.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.vellevik.lib_base.base.mvi.BaseMviFragment
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.SiteInfoDataStore
import com.norvovia.viewmodel.MineEffect
import com.norvovia.viewmodel.NativeMineViewModel
import com.norvovia.viewmodel.MineIntent
import app.mine.MineUiState
import app.privatedomain.ScanController
import common.EventBusHelper
import app.share.ToastUtils
import screen.MineScreen
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ra.v0_2
import vzan.live.chuan_shan_jia.activity.ShortPlayCollectionListActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayUnlockListActivity
import app.prompt.PermissionRationale

class NativeMineFragment : BaseMviFragment<NativeMineViewModel, MineUiState, MineIntent, MineEffect>() {
    private var roomInfo: MainLiveRoomInfo? = null
    private var pendingRefresh: Boolean = false

    /**
     * This is a field initializer, so the launcher is registered while the fragment is being
     * built, before it is created, as the Activity Result API requires.
     */
    private val scanLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val contents = result.data?.getStringExtra("scan_result")
        // A missing or blank result, for example when the user cancels, is ignored. The call runs
        // in the view scope, so it is cancelled if the view is destroyed first.
        if (!contents.isNullOrBlank()) {
            viewLifecycleOwner.lifecycleScope.launch {
                ScanController.handleScanResult(link = contents, region = "1", requestZbId = LiveRoomsSwitchUtils.getZBId().orEmpty(), activity = activity)
            }
        }
    }

    @Composable
    override fun MviContent() {
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        MineScreen(state = uiState, dispatch = viewModel::dispatch)
    }

    override fun getViewModelClass(): Class<NativeMineViewModel> = NativeMineViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view work, so the store is ready by the time onViewCreated and the later
        // refreshes use it.
        SiteInfoDataStore.init(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusHelper.register(this)
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The flow is collected only while the fragment is STARTED. A null room clears the
                // cached room and any pending skip, so the next room that arrives always counts as
                // new.
                LiveRoomsSwitchUtils.mLiveRoomInfoFlow.collect { info -> if (info == null) { roomInfo = null; pendingRefresh = false } else applyRoomInfo(info) }
            }
        }
    }

    override fun onDestroyView() {
        // The screen is marked invisible before unregistering and teardown, so the view model
        // never treats a destroyed view as visible.
        viewModel.dispatch(MineIntent.Visibility(false))
        EventBusHelper.unregister(this)
        super.onDestroyView()
    }

    override fun onPause() {
        viewModel.dispatch(MineIntent.Visibility(false))
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.dispatch(MineIntent.Visibility(!isHidden))
        // The flag is used once. If a hidden refresh already loaded the data, this resume clears
        // the flag instead of loading again.
        if (pendingRefresh) pendingRefresh = false else refreshRoomInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) pendingRefresh = false
        // The screen counts as visible only when it is shown, resumed and still has a view. A hide
        // change before the view exists reports false.
        viewModel.dispatch(MineIntent.Visibility(!hidden && isResumed && view != null))
    }

    override fun handleEffect(effect: MineEffect) = when (effect) {
        is MineEffect.OpenOrderUrl -> {
            // For a URL ending in "?state=2" the page gets "2". When the parameter is missing it
            // gets "0".
            val state = Uri.parse(effect.url).getQueryParameter("state") ?: "0"
            IntentUtils.startFlutterActivity(requireActivity(), FlutterPageSpec("/order", "order_list", mapOf("state" to state)))
        }
        is MineEffect.OpenTopic -> IntentUtils.startH5TopicLiveActivity(requireActivity(), effect.url)
        is MineEffect.OpenLiveTopic -> IntentUtils.startH5TopicLiveActivity(requireActivity(), effect.url)
        is MineEffect.OpenAgent -> IntentUtils.startAgentActivity(requireActivity(), effect.agentId, effect.source)
        is MineEffect.OpenList -> when (effect.type) {
            "collection" -> startActivity(ShortPlayCollectionListActivity.createIntent(requireActivity()))
            "unlock" -> startActivity(ShortPlayUnlockListActivity.createIntent(requireActivity()))
            else -> ToastUtils.show("功能暂不可用")
        }
        MineEffect.Scan -> requestScan()
        is MineEffect.ShowToast -> ToastUtils.show(effect.message)
    }

    /**
     * MAIN delivery keeps the refresh on the UI thread, where isResumed and dispatch are read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<Any>) {
        when (event.code) {
            655368, 655378 -> refreshRoomInfo()
        }
    }

    private fun refreshRoomInfo() {
        // force is true when the flow still holds the room already applied, so an event reloads it
        // anyway. A different room passes the equality check by itself.
        val info = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value ?: return
        applyRoomInfo(info, force = roomInfo == info)
    }

    private fun applyRoomInfo(info: MainLiveRoomInfo, force: Boolean = false) {
        val shopId = info.mShopSwitch?.id
        // Because && binds tighter than ||, this returns when the shop id is null or blank, or
        // when the call is not forced and the room equals the cached one.
        if (shopId.isNullOrBlank() || !force && info == roomInfo) return
        roomInfo = info
        // Refreshed while not visible: skip the reload on the next resume
        if (!isResumed || isHidden) pendingRefresh = true
        viewModel.dispatch(MineIntent.Refresh)
    }

    private fun requestScan() {
        // Returns when the fragment is detached, since the permission request and the scan intent
        // both need a host activity.
        val activity = activity ?: return
        v0_2.b0(activity).p(Manifest.permission.CAMERA).g(PermissionRationale(R.string.base_web_scan_permission_request)).t { _, all ->
            if (all) scanLauncher.launch(IntentUtils.startQRCodeScan(activity)) else ToastUtils.show("需要相机权限才能扫码")
        }
    }

    companion object {
        fun newInstance(): NativeMineFragment = NativeMineFragment()
    }
}
