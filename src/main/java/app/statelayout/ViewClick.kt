/*
 * Attaches a new DebouncedClickListener, replacing the view's current click listener, so clicks
 * within the interval after an accepted one are ignored.
 */
package app.statelayout

import android.view.View

import java.util.concurrent.TimeUnit

/**
 * 控件稳定点击, 防止快速点击
 *
 * ```
 * button.setDebouncedClick {
 *     println("Click button.")
 * }
 * ```
 */
fun View.setDebouncedClick(
    interval: Long = 500L,
    unit: TimeUnit = TimeUnit.MILLISECONDS,
    block: (View) -> Unit
) {
    setOnClickListener(DebouncedClickListener(interval, unit, block))
}
