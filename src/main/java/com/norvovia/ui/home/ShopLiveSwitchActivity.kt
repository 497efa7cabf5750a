/*
 * Shows a refreshable list of live rooms from the view model and, when one is tapped, switches the
 * session to that room and returns its id to the caller. initData starts collecting
 * viewModel.liveItems into LiveItemsCollector, which fills the adapter, toggles the empty view and
 * ends the refresh. requestRooms runs at start and on each pull-to-refresh. A tap runs
 * LiveRoomsSwitchUtils.doSwitch in a single switchJob, checks that the session did not change
 * meanwhile, and on success finishes with RESULT_OK. finish and onDestroy cancel switchJob.
 */
package com.norvovia.ui.home

import android.app.Activity
import android.content.Intent
import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.bean.LiveItemBean
import com.norvovia.R
import com.norvovia.databinding.ActivityShopLiveSwitchBinding
import com.norvovia.databinding.ItemShopLiveSwitchBinding
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.viewmodel.ShopLiveSwitchViewModel
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import ud.ViewUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ShopLiveSwitchActivity : BaseActivity<ShopLiveSwitchViewModel, ActivityShopLiveSwitchBinding>() {
    private val tag = "ShopLiveSwitchActivity"

    companion object {
        /**
         * Result extra key; after RESULT_OK it holds the id of the room switched to.
         */
        const val EXTRA_DATA_ID = "DATA_ID"

        fun createIntent(activity: FragmentActivity): Intent {
            return Intent(activity, ShopLiveSwitchActivity::class.java)
        }
    }

    /**
     * The one running switch; while it is active, further taps are ignored, and its finally block
     * clears it.
     */
    private var switchJob: Job? = null

    override fun getViewModelClass(): Class<ShopLiveSwitchViewModel> = ShopLiveSwitchViewModel::class.java

    override fun finish() {
        // Cancelling first stops a pending switch from setting a result or showing a toast after
        // the screen closes.
        switchJob?.cancel()
        super.finish()
    }

    override fun initData() {
        // Collection is started before rooms are requested, and lifecycleScope ends it with the
        // activity.
        lifecycleScope.launch {
            viewModel.liveItems.collect(LiveItemsCollector(this@ShopLiveSwitchActivity))
        }

        viewModel.requestRooms()
    }

    override fun initView() {
        // Back presses go through finish so that any running switch is cancelled.
        onBackPressedDispatcher.addCallback(this) {
            finish()
        }
        binding.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.refreshLayout.onRefresh {
            viewModel.requestRooms()
        }
        binding.refreshHeader.setAccentColor(resources.getColor(R.color.color_main))
        binding.rv.run {
            linear().setup {
                addType<LiveItemBean>(R.layout.item_shop_live_switch)
                onClick(R.id.itemRootView) {
                    val liveItemBean = getModelOrNull<LiveItemBean>()
                    Logger.debug(this@ShopLiveSwitchActivity.tag, "onClick >>> ${liveItemBean?.id}")
                    switchToLiveRoom(liveItemBean?.id)
                }
                onCreate {
                    onBind {
                        val viewBinding = getBindingOrNull<ItemShopLiveSwitchBinding>() ?: return@onBind
                        val liveItemBean = getModelOrNull<LiveItemBean>()
                        viewBinding.tvName.text = liveItemBean?.name
                        val id = liveItemBean?.id
                        viewBinding.tvId.text =
                            if (id.isNullOrEmpty()) "" else "ID $id"
                        Glide.with(viewBinding.ivCover).load(liveItemBean?.logoImg).into(viewBinding.ivCover)
                    }
                }
            }
        }
        // The whole list comes from requestRooms, so only pull-to-refresh is enabled.
        binding.refreshLayout.setEnableLoadMore(false)
    }

    override fun inflateBinding(): ActivityShopLiveSwitchBinding {
        return ActivityShopLiveSwitchBinding.inflate(layoutInflater)
    }

    // Snapshot of the session state; compared after switching to detect changes in between
    private fun getSwitchTriple(): Triple<String, String, Boolean> {
        return Triple(UserSession.getUserId(), UserSession.getToken(), UserSession.isShopMode())
    }

    override fun onDestroy() {
        switchJob?.cancel()
        super.onDestroy()
    }

    /**
     * While loading, the list is disabled and dimmed to 0.6 alpha, so a second tap cannot land.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) showLoading("正在切换...") else dismissLoading()
        binding.rv.isEnabled = !loading
        binding.rv.alpha = if (loading) 0.6f else 1.0f
    }

    private fun switchToLiveRoom(liveRoomId: String?) {
        if (switchJob?.isActive == true || isFinishing || isDestroyed) return

        // For example, " 42 " becomes "42"; null or blank ids become empty and only show a toast.
        val trimmedId = liveRoomId?.trim().orEmpty()
        if (trimmedId.isEmpty()) {
            ToastUtils.show("直播间id为空")
            return
        }
        if (!UserSession.isLogin()) return

        // The user id, token and shop mode are captured before suspending, so a change made during
        // the switch can be detected.
        val initialSwitchTriple = getSwitchTriple()
        setLoading(true)
        switchJob = lifecycleScope.launch {
            try {
                val result = LiveRoomsSwitchUtils.doSwitch(trimmedId)
                // The result is dropped silently if the job was cancelled, the screen is closing,
                // the captured session differs or the user logged out.
                if (!isActive || isFinishing || isDestroyed || initialSwitchTriple != getSwitchTriple() || !UserSession.isLogin()) return@launch

                val resultId = result?.mShopSwitch?.id?.takeIf { it.isNotBlank() }
                val flowInfo = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value

                // Success needs a non-blank id that agrees with the current flow value, that
                // value's id and getZBId; any mismatch counts as a failure.
                if (resultId == null || result != flowInfo || flowInfo?.mShopSwitch?.id != resultId || LiveRoomsSwitchUtils.getZBId() != resultId) {
                    ToastUtils.show("切换直播间失败，请稍后重试")
                    return@launch
                }

                setResult(Activity.RESULT_OK, Intent().apply { putExtra(EXTRA_DATA_ID, resultId) })
                finish()
            } catch (e: CancellationException) {
                // Cancelled together with the screen: nothing to report
            } catch (e: Exception) {
                Logger.error(tag, "切换直播间失败: ${e::class.java.simpleName}")
                // The failure toast appears only when the screen is still open and the session is
                // unchanged.
                if (isActive && !isFinishing && !isDestroyed && initialSwitchTriple == getSwitchTriple()) {
                    ToastUtils.show("切换直播间失败，请稍后重试")
                }
            } finally {
                switchJob = null
                // switchJob is nulled first so the next tap can start; the views are not touched
                // once the activity is closing.
                if (!isFinishing && !isDestroyed) {
                    setLoading(false)
                }
            }
        }
    }


    private class LiveItemsCollector(
        private val activity: ShopLiveSwitchActivity,
    ) : FlowCollector<List<LiveItemBean>?> {
        override suspend fun emit(value: List<LiveItemBean>?) {
            // A null list clears the models and shows the empty view.
            activity.binding.rv.bindingAdapter.models = value
            ViewUtils.toggle(activity.binding.ivEmpty, value.isNullOrEmpty())
            activity.binding.rv.bindingAdapter.notifyDataSetChanged()
            // Every emission ends the pull-to-refresh indicator, including the first load.
            activity.binding.refreshLayout.finishRefresh()
        }
    }
}
