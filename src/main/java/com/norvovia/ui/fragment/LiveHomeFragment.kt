/*
 * Hosts one themed live-home page in a child container and keeps it refreshed. initView registers
 * for EventBus, picks a style page from HomeStyle and adds it to frame_container. From then on,
 * whatever child sits in that container is refreshed in two cases: when LiveRoomsSwitchUtils
 * publishes a different non-null room, and 300 ms after a matching EventBus message. onDestroyView
 * unregisters from EventBus, balancing each registration made in initView. On each resume, devices
 * below Android 11 get horizontal padding from the system-bar insets.
 */
package com.norvovia.ui.fragment

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.databinding.FragmentLiveHomeBinding
import com.norvovia.utils.HomeStyle
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.viewmodel.HomeViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import wd.UiRefreshListener
import common.EventBusHelper

/**
 * 描述：直播首页
 */
class LiveHomeFragment : BaseFragment<HomeViewModel, FragmentLiveHomeBinding>(), UiRefreshListener {

    companion object {
        fun newInstance(): LiveHomeFragment {
            return LiveHomeFragment()
        }
    }

    /**
     * Style1 (主题1) 直播首页 Fragment 实例（懒加载）
     */
    private val style1Fragment: LiveHomeStyles1Fragment by lazy {
        // Lazy delegates build a style page only on first access, so only the page that initView
        // selects is ever instantiated.
        LiveHomeStyles1Fragment.newInstance()
    }

    /**
     * Style2 (主题2) 直播首页 Fragment 实例（懒加载）
     */
    private val style2Fragment: LiveHomeStyles2Fragment by lazy {
        LiveHomeStyles2Fragment.newInstance()
    }

    /**
     * Style3 (主题3) 直播首页 Fragment 实例（懒加载）
     */
    private val style3Fragment: LiveHomeStyles3Fragment by lazy {
        LiveHomeStyles3Fragment.newInstance()
    }

    /**
     * Style4 (主题4) 直播首页 Fragment 实例（懒加载）
     */
    private val style4Fragment: LiveHomeStyles4Fragment by lazy {
        LiveHomeStyles4Fragment.newInstance()
    }

    /**
     * Style5 (主题5) 直播首页 Fragment 实例（懒加载）
     */
    private val style5Fragment: LiveHomeStyles5Fragment by lazy {
        LiveHomeStyles5Fragment.newInstance()
    }

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    /**
     * The ViewModel owner is the hosting activity, so HomeViewModel is scoped to the activity
     * rather than to this fragment.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentLiveHomeBinding {
        return FragmentLiveHomeBinding.inflate(inflater, container, false)
    }

    override fun initData() {
        // 观察 mLiveRoomInfoFlow 的变化，房间信息变化时，刷新当前fragment
        val stateFlow = LiveRoomsSwitchUtils.mLiveRoomInfoFlow
        // The value present before collecting is treated as already seen, so a first emission
        // equal to it triggers no refresh.
        var oldRoom: MainLiveRoomInfo? = stateFlow.value
        // Collection runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed and restarts with a fresh oldRoom when a new view is created.
        viewLifecycleOwner.lifecycleScope.launch {
            stateFlow.collect { newRoom ->
                // 添加 null 检查和去重逻辑，避免 null 值和重复通知导致列表抖动
                if (newRoom != null && newRoom != oldRoom) {
                    // 更新 oldRoom，确保下次比较基于最新的有效值
                    oldRoom = newRoom
                    // 获取当前显示的 Fragment 并刷新房间信息
                    val currentFragment = childFragmentManager.findFragmentById(R.id.frame_container)
                    // The child is looked up at emission time, so whichever page currently fills
                    // the container is refreshed, provided it implements UiRefreshListener.
                    if (currentFragment is UiRefreshListener) {
                        // 调用 onRefresh 刷新房间信息
                        currentFragment.onRefresh("")
                    }
                }
            }

        }

    }

    override fun initView() {
        // 注册 EventBus
        EventBusHelper.register(this)

        // 根据首页样式添加对应的 Fragment
        childFragmentManager.beginTransaction().apply {
            // The input to fromValue is a constant, so every launch resolves to the same style,
            // and any unmatched result falls back to the Style1 page.
            val homeStyle = HomeStyle.fromValue("0")
            val targetFragment: Fragment = when (homeStyle) {
                HomeStyle.STYLE_1 -> style1Fragment
                HomeStyle.STYLE_2 -> style2Fragment
                HomeStyle.STYLE_3 -> style3Fragment
                HomeStyle.STYLE_4 -> style4Fragment
                HomeStyle.STYLE_5 -> style5Fragment
                else -> style1Fragment
            }
            // Same lazy instance each time, so this stops it being added to the container twice; a
            // style page the fragment manager restored after a recreation is kept instead.
            if (!targetFragment.isAdded && childFragmentManager.findFragmentById(R.id.frame_container) == null) {
                // Any IllegalStateException from adding or committing is swallowed, so in that
                // case the container simply stays empty.
                try {
                    add(R.id.frame_container, targetFragment)
                    // 使用 commitAllowingStateLoss 避免 Fragment 添加失败导致应用崩溃
                    commitAllowingStateLoss()
                } catch (e: IllegalStateException) {
                    // Fragment 可能因为生命周期问题无法添加，忽略此错误
                }
            }
        }
        setInitialized(true)
    }

    override fun onRefresh(data: Any) {
        super.onRefresh(data)
    }

    /**
     * 安卓 11 以下根据系统栏的左右 insets 设置左右 padding，上下 padding 为 0
     */
    private fun applySystemBarPadding() {
        // From Android 11 on, the method returns early and leaves the padding untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return
        }

        // Insets are null when the root is not yet attached, and then both horizontal paddings
        // become 0.
        val rootInsets = ViewCompat.getRootWindowInsets(binding.root)
        val insets = rootInsets?.getInsets(WindowInsetsCompat.Type.systemBars())

        // 左右使用系统栏 insets，没有时为 0；顶部和底部始终为 0
        binding.root.setPadding(
            insets?.left ?: 0,
            0,
            insets?.right ?: 0,
            0
        )
    }

    /**
     * 注销 EventBus
     */
    override fun onDestroyView() {
        // 注销 EventBus
        EventBusHelper.unregister(this)
        super.onDestroyView()
    }

    /**
     * 接收 EventBus 消息，用于刷新 Fragment
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        // 当收到 code 为 655368 的事件时，延迟 300ms 后刷新当前显示的 Fragment
        if (event.code == 655368) {
            // The fragment's lifecycle scope, not the view's, runs this delayed refresh.
            lifecycleScope.launch {
                delay(300)
                // The child is looked up again after the delay, so the refresh reaches whatever
                // page is attached at that moment.
                val currentFragment = childFragmentManager.findFragmentById(R.id.frame_container)
                if (currentFragment is UiRefreshListener) {
                    currentFragment.onRefresh("")
                }
            }
        }
    }

    /**
     * Fragment 可见时应用系统栏 padding
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so insets that changed while paused are applied again.
        applySystemBarPadding()
    }
}
