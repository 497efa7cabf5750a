package app.statelayout

import android.view.View

import java.util.concurrent.TimeUnit

/**
 * 防抖的点击事件监听器, 用于防止快速重复点击
 *
 * 默认间隔时间为 500ms
 * 点击事件将在指定时间间隔内只触发一次
 *
 * @param interval 防抖间隔时间
 * @param unit 时间单位
 * @param block 点击事件回调
 */
class DebouncedClickListener(
    private val interval: Long = 500L,
    private val unit: TimeUnit = TimeUnit.MILLISECONDS,
    private var block: (View) -> Unit
) : View.OnClickListener {

    /**
     * 上次点击的时间戳 (用于判断是否在间隔时间内)
     */
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        // 获取当前时间戳
        val currentTime = System.currentTimeMillis()

        // 若当前时间与上次点击间隔大于 [间隔时间], 则认为是有效点击
        if (currentTime - lastClickTime > unit.toMillis(interval)) {
            // With 500 ms, taps at 1000, 1400 and 1500 run once and 1501 runs again, because the
            // gap must exceed the interval.
            lastClickTime = currentTime
            block(v)
        }
    }
}
