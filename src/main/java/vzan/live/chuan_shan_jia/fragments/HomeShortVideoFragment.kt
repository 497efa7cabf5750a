/*
 * Hosts two child fragments created by QuavomexSdkUIUtils in one container and switches between
 * them with show and hide, driven by the view model's aggregation flag, which the two tab buttons
 * set. While the aggregation page is the selected, shown and resumed page, a refresh loop waits
 * for the advertisement group to get a width and then calls
 * QuavomexAdvertisementUtils.attachAdvertisement with this fragment. The public sequence counter
 * and isStillVisibleFor let that asynchronous work check later that the same page is still on
 * screen. Lifecycle callbacks start and stop the loop, and a change of live room reports the
 * recommended page's drama id to DramaTracker.
 */
package vzan.live.chuan_shan_jia.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.bean.MessageEvent
import app.share.ClickGuard
import app.share.Logger
import app.share.ToastUtils
import common.EventBusHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import quavomex.DramaTracker
import ad.quavomex.QuavomexAdvertisementUtils
import scroll.OnDJXScrollerListener
import app.share.UserSession
import ud.ViewUtils
import vzan.live.chuan_shan_jia.R
import vzan.live.chuan_shan_jia.activity.HomeShortVideoActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayCollectionListActivity
import vzan.live.chuan_shan_jia.activity.ShortPlayUnlockListActivity
import vzan.live.chuan_shan_jia.databinding.FragmentHomeShortVideoBinding
import vzan.live.chuan_shan_jia.utils.QuavomexContentRuntime
import vzan.live.chuan_shan_jia.utils.QuavomexSdkUIUtils
import vzan.live.chuan_shan_jia.viewmodel.HomeShortVideoViewModel
import vzan.live.chuan_shan_jia.widgets.ShortVideoDJXRefreshLayout
import vzan.live.chuan_shan_jia.widgets.ShortVideoDJXScrollerLayout

/**
 * [聚合页] 作剧容器
 *
 */
class HomeShortVideoFragment : BaseFragment<HomeShortVideoViewModel, FragmentHomeShortVideoBinding>(),
        View.OnClickListener, OnDJXScrollerListener {

    /** UI 交互监听 */
    private var scrollerLayout: ShortVideoDJXScrollerLayout? = null

    /** 父容器 */
    private var contentView: View? = null

    /** 异步管理 */
    private var fragmentJob: Job? = null
    /**
     * Holds the polling job started by launchAdvertisementRefresh. loopStop cancels it, and every
     * new refresh replaces it.
     */
    private var refreshJob: Job? = null             // 广告刷新
    /** 请求管控 */
    private var loopActive: Boolean = false         // 循环刷新
    /**
     * Goes up when an active loop stops and again each time an advertisement attach is issued. A
     * token read before either event then no longer matches in isStillVisibleFor.
     */
    var sequence: Long = 0                          // 请求序列
        private set
    private var aggregationJob: Job? = null         // 更新聚合
    /**
     * Set only after its add transaction has been committed. Non-null therefore means the fragment
     * is already in the container, so later switches only show or hide it.
     */
    private var aggregationFragment: Fragment? = null
    private var recommendedJob: Job? = null         // 更新推荐
    private var recommendedFragment: Fragment? = null

    /**
     * True means the next loopStart must launch a new poll. Only launchAdvertisementRefresh clears
     * it, and only when it issues an attach.
     */
    private var needsRefresh: Boolean = true

    companion object {
        const val UNLOCK_REWARD_URL_FORMAT = "%s/live/m/mine/unlockReward?zbid=%s&v=%s"    // 解锁奖励

        fun newInstance(): HomeShortVideoFragment = HomeShortVideoFragment()
    }

    override fun initData() {
        // 初始接入
        viewLifecycleOwner.lifecycleScope.launch {
            if (QuavomexContentRuntime.getBridge() != null) {
                // When a bridge exists and readiness fails, this coroutine ends before collecting
                // the tab flag, so no child page is ever shown.
                if (!QuavomexContentRuntime.awaitSdkReady()) {
                    ToastUtils.show("短剧初始化失败，请稍后重试")
                    return@launch
                }
            }
            // Each emitted selection rebuilds the tab UI. collect suspends for as long as the view
            // lifecycle lasts.
            getViewModel().getAggregationSelected().collect { isAggregation ->
                applyTabSelection(isAggregation)
            }
        }

        // 刷新观察
        val roomInfo = UserSession.getLiveRoomInfo()
        // The initial value seeds the comparison, so only later distinct, non-null rooms trigger
        // an exposure report.
        var currentRoom = roomInfo.value
        viewLifecycleOwner.lifecycleScope.launch {
            roomInfo.collect { room ->
                when {
                    // Null rooms are ignored and do not replace currentRoom, so the next non-null
                    // room is compared with the last real one.
                    room == null -> return@collect
                    room == currentRoom -> return@collect
                    else -> {
                        currentRoom = room
                        reportCollectionExposure()
                    }
                }
            }
        }
    }

    override fun initView() {
        getBinding().ivBack.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            activity?.finish()
        }
        ViewUtils.setVisible(getBinding().ivBack, activity is HomeShortVideoActivity)

        getBinding().layoutAggregation.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // Only sets the flag. The collector in initData does the actual switch.
            getViewModel().getAggregationSelected().value = true
        }

        getBinding().layoutRecommended.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            getViewModel().getAggregationSelected().value = false
        }

        getBinding().ivBackTop.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // Stops any fling first so it does not carry on scrolling after the jump to the top.
            scrollerLayout?.stopScroll()
            scrollerLayout?.setScrollY(0)
        }
    }

    override fun getViewModelClass(): Class<HomeShortVideoViewModel> = HomeShortVideoViewModel::class.java

    override fun onResume() {
        super.onResume()
        // Posted so the check runs after the view is laid out, when isShown and widths reflect the
        // resumed state.
        view?.post { loopStart() }
    }

    override fun onPause() {
        loopStop()
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            loopStop()
        } else {
            view?.post { loopStart() }
        }
    }

    override fun onDestroyView() {
        loopStop()
        fragmentJob?.cancel()
        // Removes the refresh callback, which captures this fragment, before the reference to the
        // child's view is dropped.
        contentView?.findViewById<ShortVideoDJXRefreshLayout>(R.id.djx_draw_refresh)?.setOnContentRefresh(null)
        contentView = null
        super.onDestroyView()
        // Detaches the scroll listener so the child's layout no longer calls back into a fragment
        // whose view is gone.
        scrollerLayout?.setOnDJXScrollerListener(null)
        scrollerLayout = null
    }

    override fun onClick(view: View?) {
        if (ClickGuard.isFastClick()) return
        when (view?.id) {
           R.id.ivUnlockRewards -> {
               // Posts a fixed event code with an empty payload on the event bus. Nothing else is
               // done here.
               EventBusHelper.getDefault().post(MessageEvent<Any>(655369, ""))
           }

            R.id.ivMyCollection -> {
                // Skips navigation while the host activity is finishing.
                activity?.let { safeActivity ->
                    if (!safeActivity.isFinishing) safeActivity.startActivity(ShortPlayCollectionListActivity.newIntent(safeActivity))
                }
            }

            R.id.ivMyUnlock -> {
                activity?.let { safeActivity ->
                    if (!safeActivity.isFinishing) safeActivity.startActivity(ShortPlayUnlockListActivity.newIntent(safeActivity))
                }
            }
            else -> {}
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Shows the back-to-top button only past 100 px and only on the aggregation tab. For
        // example, t=150 on aggregation shows it, and t=150 on recommended hides it.
        ViewUtils.setVisible(getBinding().ivBackTop, t > 100 && getViewModel().getAggregationSelected().value)
    }

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomeShortVideoBinding {
        return FragmentHomeShortVideoBinding.inflate(
            inflater, container, false
        )
    }


    // region ==================================> 页面调用 <================================

    private fun applyTabSelection(isAggregation: Boolean) {
        // Both show calls finish inside coroutines, so this loopStart usually stops the loop.
        // attachFragmentWhenReady calls loopStart again once the child view is bound.
        if (isAggregation) showAggregationUI() else showRecommendedUI()
        loopStart()
        
        getBinding().layoutTitle.setBackgroundResource(if (isAggregation) R.drawable.shape_home_short_video_title_1bg else R.drawable.shape_home_short_video_title_2bg)
        getBinding().ivAggregation.setImageResource(if (isAggregation) R.mipmap.icon_short_play_aggregation_highlight else R.mipmap.icon_short_play_aggregation_normal)
        getBinding().ivRecommended.setImageResource(if (isAggregation) R.mipmap.icon_short_play_recommended_normal else R.mipmap.icon_short_play_recommended_highlight)
        // Recomputes the button for the current scroll position, because no scroll event fires on
        // a tab switch.
        ViewUtils.setVisible(getBinding().ivBackTop, isAggregation && (scrollerLayout?.scrollY ?: 0) > 100)
    }

    /**
     * Waits up to ten attempts, 500 ms apart (about 5 s), for the child's view. It then wires the
     * scroller, the three action buttons and the pull-to-refresh callback to this fragment. A new
     * call cancels a pending wait.
     */
    private fun attachFragmentWhenReady(fragment: Fragment) {
        fragmentJob?.cancel()
        fragmentJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                var attemptCount = 0
                var rootView: View?

                // 等待子页面视图创建，最多尝试 10 次
                do {
                    attemptCount++
                    if (fragment.view == null) {
                        delay(500)
                    }
                    rootView = fragment.view
                    if (rootView != null) {
                        val unlockRewardsView = rootView.findViewById<View>(R.id.ivUnlockRewards)
                        val collectionView = rootView.findViewById<View>(R.id.ivMyCollection)
                        val unlockView = rootView.findViewById<View>(R.id.ivMyUnlock)

                        // Unhooks the previous scroller before replacing it, so an old layout
                        // stops reporting scrolls here.
                        scrollerLayout?.setOnDJXScrollerListener(null)
                        scrollerLayout = rootView.findViewById(R.id.djx_scroll_layout)
                        scrollerLayout?.setOnDJXScrollerListener(this@HomeShortVideoFragment)

                        unlockRewardsView?.setOnClickListener(this@HomeShortVideoFragment)
                        collectionView?.setOnClickListener(this@HomeShortVideoFragment)
                        unlockView?.setOnClickListener(this@HomeShortVideoFragment)

                        // UI 绑定
                        rootView.findViewById<ShortVideoDJXRefreshLayout>(R.id.djx_draw_refresh)?.setOnContentRefresh {
                            // Forces a new poll even when the loop is already active, because
                            // otherwise loopStart does nothing while needsRefresh is false.
                            needsRefresh = true
                            loopStart()
                        }

                        contentView = rootView

                        loopStart()
                    }
                } while (attemptCount < 10 && rootView == null && isActive)
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still cancels properly. Other errors
                // are only printed.
                if (e is kotlinx.coroutines.CancellationException) throw e
                e.printStackTrace()
            }
        }
    }

    private fun loopStart() {
        val view = view ?: return loopStop()
        if (!isResumed || isHidden || !view.isShown) return loopStop()
        // A null aggregationFragment makes isHidden != false true, so the loop also stops before
        // the aggregation page exists.
        if (!getViewModel().getAggregationSelected().value || contentView?.isShown != true || aggregationFragment?.isHidden != false) return loopStop()

        // Going from inactive to active always forces a refresh. Repeated calls while the loop is
        // active and refreshed do not attach again.
        if (!loopActive) needsRefresh = true
        loopActive = true

        if (needsRefresh) {
            refreshJob?.cancel()
            refreshJob = launchAdvertisementRefresh(view)
        }
    }

    private fun loopStop() {
        // Bumps sequence only when a running loop stops, so tokens handed out during that run
        // become stale.
        if (loopActive) sequence++
        loopActive = false
        needsRefresh = true
        refreshJob?.cancel()
        refreshJob = null
    }

    /**
     *   输入：
     *    token            请求序列
     *    root             根视图
     *
     *
     *
     *   返回：
     *    true             展示
     *    false            隐藏
     */
    fun isStillVisibleFor(token: Long, root: View): Boolean {
        // Every condition must hold. For example, a token of 5 taken at attach time fails after
        // onPause, because loopStop moves sequence to 6.
        return token == sequence &&
                loopActive &&
                view === root &&
                isResumed &&
                !isHidden &&
                root.isShown &&
                contentView?.isShown == true &&
                aggregationFragment?.isHidden == false &&
                getViewModel().getAggregationSelected().value
    }

    private fun launchAdvertisementRefresh(root: View): Job {
        return viewLifecycleOwner.lifecycleScope.launch {
            // Polls up to 20 times, 100 ms apart (about 2 s), for a laid-out advertisement group.
            // If the width never becomes positive, needsRefresh stays true and the next loopStart
            // retries.
            repeat(20) {
                // Gives up once the loop has stopped or the fragment's view has been replaced.
                if (!loopActive || view !== root) return@launch

                if ((root.findViewById<View>(R.id.viewAdvertisementGroupWidth)?.width ?: 0) > 0) {
                    needsRefresh = false
                    // Increments before the attach, so the call made next sees a new value and any
                    // earlier token is stale.
                    sequence += 1
                    Logger.log("ShortPlayFeed", "刷新信息流，请求序号=$sequence")
                    QuavomexAdvertisementUtils.attachAdvertisement(this@HomeShortVideoFragment)
                    return@launch
                }
                delay(100)
            }
        }
    }
    // endregion

    // region ==================================> 页面切换 <================================


    private fun showAggregationUI() {
        recommendedJob?.cancel()
        aggregationJob?.cancel()
        aggregationJob = viewLifecycleOwner.lifecycleScope.launch {
            // 需要优先使用已有的
            val fragment = aggregationFragment ?: createAggregationFragment() ?: run {
                delay(1000)
                createAggregationFragment()
            }
            if (fragment != null) {
                childFragmentManager.beginTransaction().apply {
                    if (aggregationFragment == null) add(R.id.fragment_container, fragment)
                    recommendedFragment?.let { hide(it) }
                    show(fragment)
                    // Starts the view wait only after the transaction commits, once the fragment
                    // has been added.
                    runOnCommit { attachFragmentWhenReady(fragment) }
                    commit()
                }
                aggregationFragment = fragment
            }
        }
    }

    private fun showRecommendedUI() {
        aggregationJob?.cancel()
        // Cancels any pending binding of the aggregation view while the recommended page takes
        // over.
        fragmentJob?.cancel()
        recommendedJob?.cancel()
        recommendedJob = viewLifecycleOwner.lifecycleScope.launch {
            val fragment = recommendedFragment ?: createRecommendedFragment() ?: run {
                delay(1000)
                // 重试创建，无运行桥接时改用聚合页
                if (QuavomexContentRuntime.getBridge() != null) createRecommendedFragment() else createAggregationFragment()
            }
            when {
                fragment != null -> {
                    childFragmentManager.beginTransaction().apply {
                        if (recommendedFragment == null) add(R.id.fragment_container, fragment)
                        aggregationFragment?.let { hide(it) }
                        show(fragment)
                        commit()
                    }
                    recommendedFragment = fragment
                }
            }
        }
    }

    // endregion

    //region ==================================> 页面调用 <================================
    private fun createAggregationFragment(): Fragment? {
        // Passes the current activity, which may be null, and may return null. The callers retry
        // once in that case.
        return QuavomexSdkUIUtils.createHomeFragment(activity)
    }

    private fun createRecommendedFragment(): Fragment? {
        return QuavomexSdkUIUtils.createDrawFragment(activity)
    }

    private fun reportCollectionExposure() {
        // Works only when the recommended page's view exists. The drama id is read from a tag on
        // its collection item.
        val currentRoot = recommendedFragment?.view ?: return
        val collectionView = currentRoot.findViewById<View>(R.id.itemCollection)
        val dramaId = collectionView?.getTag(R.id.drama_id) as? String
        if (dramaId.isNullOrEmpty()) return

        // Non-numeric ids are dropped. For example, "123" reports 123L, while "abc" reports
        // nothing.
        dramaId.toLongOrNull()?.let(DramaTracker::report)
    }

    //endregion
}
