/*
 * Visibility helpers that all go through setVisible, where hiding means GONE and a null view is
 * ignored, plus a click throttle.
 */
package ud

import android.os.SystemClock
import android.view.View

object ViewUtils {
    @JvmOverloads
    fun setVisible(view: View?, visible: Boolean = true) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun show(view: View?) = setVisible(view, true)

    fun hide(view: View?) = setVisible(view, false)

    fun toggle(view: View?, visible: Boolean) = setVisible(view, visible)

    fun showLoading(view: View?) = setVisible(view, true)

    fun hideLoading(view: View?) = setVisible(view, false)
}

/** A click listener that ignores taps within [intervalMs] of the last accepted one. */
fun View.setThrottledClick(intervalMs: Long = 500L, onClick: (View) -> Unit) {
    // Starting at half of Long.MIN_VALUE lets the first tap pass, while now minus it cannot
    // overflow as now minus MIN_VALUE would; each listener keeps its own last.
    var last = Long.MIN_VALUE / 2
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= intervalMs) {
            last = now
            onClick(it)
        }
    }
}
