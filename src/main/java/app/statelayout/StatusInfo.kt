package app.statelayout

import android.view.View

/**
 * 加载状态信息
 * @param view 对应加载状态的视图
 * @param tag 状态附带的数据
 */
data class StatusInfo(var view: View, var tag: Any?)
