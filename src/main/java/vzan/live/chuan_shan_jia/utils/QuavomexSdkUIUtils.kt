/*
 * Builds the SDK's drama detail, home and Draw widgets and hands back their fragments. Each public
 * creator first takes a widget factory from QuavomexContentRuntime and then a detail config from
 * buildDetailConfig, returning null if either is missing. The config adds the shared listeners
 * from DramaAdListeners and fixed hide flags and offsets. With a bridge set, the config comes from
 * the bridge and needs an activity; without one, a default common-unlock config is used.
 * manageWidget then ties the widget's destroy to its fragment's lifecycle, but only when a bridge
 * exists.
 */
package vzan.live.chuan_shan_jia.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.share.ActivityStack
import ad.quavomex.DramaAdListeners
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams

object QuavomexSdkUIUtils {
    /**
     * Without a bridge or sign bean, the default config gives 5 free episodes and the common
     * unlock mode.
     */
    private fun buildDetailConfig(activity: Activity?): DJXDramaDetailConfig? {
        val sdk = QuavomexContentRuntime.bridge
        val config = if (sdk != null) {
            // 桥接层存在时：必须有 Activity，拿不到配置就返回 null，不回退到默认配置。
            val requiredActivity = activity ?: return null
            sdk.obtainDetailConfig(requiredActivity) ?: return null
        } else {
            // 无桥接层时：不依赖 Activity，直接使用默认配置。
            DJXDramaDetailConfig.obtain(
                DJXDramaUnlockAdMode.MODE_COMMON,
                DramaSignState.getSignBean()?.freeEpisodes ?: 5,
                DramaAdListeners.unlockListener()
            )
        }
        // The same listeners, hide flags and margins are applied on top of either branch's config.
        return config
            .adListener(DramaAdListeners.adListener())
            .listener(DramaAdListeners.dramaListener())
            .hideLikeButton(true)
            .hideFavorButton(true)
            .hideBottomInfo(true)
            .hideRewardDialog(true)
            .setIcpTipsBottomMargin(132)
            .setBottomOffset(68)
    }

    /**
     * 构建短剧主页参数。
     */
    private fun buildHomeParams(config: DJXDramaDetailConfig): DJXWidgetDramaHomeParams {
        // Hides the back button and page title.
        return DJXWidgetDramaHomeParams.obtain(config)
            .listener(DramaAdListeners.homeListener())
            .showBackBtn(false)
            .showPageTitle(false)
    }

    /**
     * 构建 Draw 节点参数。
     */
    private fun buildDrawParams(config: DJXDramaDetailConfig) =
        DJXWidgetDrawParams.obtain()
            .drawContentType(1)
            .drawChannelType(1)
            .detailConfig(config)
            .run {
                // The run block groups the three listener setters and passes their result on to
                // the remaining calls.
                listener(DramaAdListeners.drawListener())
                    .adListener(DramaAdListeners.adListener())
                    .dramaListener(DramaAdListeners.dramaListener())
            }
            .hideClose(true, null)
            .hideChannelName(true)
            .hideLikeButton(true)
            .hideFavorButton(true)
            .hideDramaInfo(true)
            .hideDramaEnter(true)
            .bottomOffset(0)

    /**
     * 创建短剧正片 Fragment。
     */
    fun createDramaFragment(dramaId: Long, episode: Int = 1): Fragment {
        val widget = createDramaDetailWidget(dramaId, episode)
        // Falls back to an empty Fragment when no widget or fragment is available, so this caller
        // always gets a non-null result, unlike the home and Draw creators.
        return manageWidget(widget)?.fragment ?: Fragment()
    }

    /**
     * 创建短剧详情节点 widget。
     */
    fun createDramaDetailWidget(
        dramaId: Long,
        episode: Int = 1,
        activity: Activity? = ActivityStack.currentActivity()
    ): IDJXWidget? {
        // The activity default is resolved per call from the activity stack. A missing factory, or
        // a bridge without an activity or config, yields null before any params are built.
        val factory = QuavomexContentRuntime.getFactory() ?: return null
        val config = buildDetailConfig(activity) ?: return null
        return factory.createDramaDetail(
            DJXWidgetDramaDetailParams.obtain(dramaId, episode, config)
        )
    }

    /**
     * 创建短剧主页节点。
     */
    fun createHomeFragment(activity: Activity? = ActivityStack.currentActivity()): Fragment? {
        // Follows the same factory-then-config order as the detail widget and returns null at the
        // first missing piece.
        val factory = QuavomexContentRuntime.getFactory() ?: return null
        val config = buildDetailConfig(activity) ?: return null
        return manageWidget(factory.createDramaHome(buildHomeParams(config)))?.fragment
    }

    /**
     * 创建短剧 Draw 节点。
     */
    fun createDrawFragment(activity: Activity? = ActivityStack.currentActivity()): Fragment? {
        // Uses the same config as the detail and home widgets, wrapped in Draw params with content
        // and channel type 1.
        val factory = QuavomexContentRuntime.getFactory() ?: return null
        val config = buildDetailConfig(activity) ?: return null
        return manageWidget(factory.createDraw(buildDrawParams(config)))?.fragment
    }

    /**
     * 管理 widget 与 Fragment 的生命周期绑定。
     *
     * 桥接层存在时，Fragment 销毁时一并释放 widget。
     */
    private fun manageWidget(widget: IDJXWidget?): IDJXWidget? {
        // Without a bridge, the widget is returned unchanged and no lifecycle hook is added here
        // to destroy it.
        if (QuavomexContentRuntime.bridge != null && widget != null) {
            val fragment = widget.getFragment()
            if (fragment != null) {
                val callback = object : DefaultLifecycleObserver {
                    // This override and the ones after it except onDestroy only call the default,
                    // so they add no behaviour.
                    override fun onCreate(owner: LifecycleOwner) {
                        super.onCreate(owner)
                    }

                    override fun onDestroy(owner: LifecycleOwner) {
                        // 先移除观察者，再释放 SDK widget。
                        owner.lifecycle.removeObserver(this)
                        widget.destroy()
                    }

                    override fun onPause(owner: LifecycleOwner) {
                        super.onPause(owner)
                    }

                    override fun onResume(owner: LifecycleOwner) {
                        super.onResume(owner)
                    }

                    override fun onStart(owner: LifecycleOwner) {
                        super.onStart(owner)
                    }

                    override fun onStop(owner: LifecycleOwner) {
                        super.onStop(owner)
                    }
                }
                // The observer is attached to the fragment's own lifecycle, so the widget is
                // released when that fragment is destroyed.
                fragment.lifecycle.addObserver(callback)
            }
        }
        return widget
    }
}
