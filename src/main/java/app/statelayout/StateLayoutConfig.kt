package app.statelayout

import android.view.View

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * StateLayout的全局配置工具
 */
object StateLayoutConfig {
    /**
     * id 列表
     */
    var ids: IntArray? = null

    /**
     * error 状态的回调
     */
    var errorBlock: (View.(Any?) -> Unit)? = null

    /**
     * retry 状态的回调
     */
    var retryBlock: (View.(Any?) -> Unit)? = null

    /**
     * loading 状态的回调
     */
    var loadingBlock: (View.(Any?) -> Unit)? = null

    /**
     * empty 状态的回调
     */
    var emptyBlock: (View.(Any?) -> Unit)? = null

    /**
     * loading 状态的布局
     */
    @JvmStatic
    @LayoutRes
    var loadingLayout: Int = -1

    /**
     * empty 状态的布局
     */
    @JvmStatic
    @LayoutRes
    var emptyLayout: Int = -1

    /**
     * error 状态的布局
     */
    @JvmStatic
    @LayoutRes
    var errorLayout: Int = -1

    /**
     * 状态显示/消失回调
     */
    @JvmStatic
    var callback: StateCallback = StateCallback.DEFAULT

    /**
     * 延迟时长 (毫秒), 默认 500
     */
    @JvmStatic
    var delayMillis: Long = 500L

    /**
     * 设置 id 列表
     */
    @JvmStatic
    fun assignIds(@IdRes vararg ids: Int) = StateLayoutConfig.run { this.ids = ids }

    /**
     * 设置 error 状态的回调
     */
    @JvmStatic
    fun assignErrorBlock(block: View.(Any?) -> Unit) = StateLayoutConfig.run { errorBlock = block }

    /**
     * 设置 retry 状态的回调
     */
    @JvmStatic
    fun assignRetryBlock(block: View.(Any?) -> Unit) = StateLayoutConfig.run { retryBlock = block }

    /**
     * 设置 loading 状态的回调
     */
    @JvmStatic
    fun assignLoadingBlock(block: View.(Any?) -> Unit) = StateLayoutConfig.run { loadingBlock = block }


    /**
     * 设置 empty 状态的回调
     */
    @JvmStatic
    fun assignEmptyBlock(block: View.(Any?) -> Unit) = StateLayoutConfig.run { emptyBlock = block }
}
