package app.statelayout

import android.view.View

import com.drake.statelayout.StateLayout
import com.drake.statelayout.Status

/**
 * 状态显示/消失回调
 */
interface StateCallback {

    /**
     * 状态显示回调
     * @param container 状态视图所在的 [StateLayout]
     * @param state [StateLayout] 内的状态视图
     * @param status 当前状态
     * @param tag 状态View的tag
     */
    fun showState(
        container: StateLayout,
        state: View,
        status: Status,
        tag: Any?
    ) {
        // 已在容器中则直接显示, 否则添加到容器
        if (container.indexOfChild(state) != -1) {
            // Adding a view that already has a parent throws, so one already in the container is
            // only made visible.
            state.visibility = View.VISIBLE
        } else container.addView(state)
    }

    /**
     * 状态隐藏回调
     * @param container 状态视图所在的 [StateLayout]
     * @param state [StateLayout] 内的状态视图
     * @param status 当前状态
     * @param tag 状态View的tag
     */
    fun hideState(
        container: StateLayout,
        state: View,
        status: Status,
        tag: Any?
    ) {
        // GONE keeps the view attached, so a later showState only reveals it.
        state.visibility = View.GONE
    }

    /**
     * 默认实现
     */
    companion object DEFAULT : StateCallback
}
