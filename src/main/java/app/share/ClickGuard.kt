package app.share

import android.os.SystemClock

/** Drops a click that follows the last accepted one too closely. */
object ClickGuard {
    private const val GAP_MS = 500L
    private var lastClick = 0L

    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick in 0 until GAP_MS) return true
        lastClick = now
        return false
    }

    fun isRapidClick(): Boolean = isFastClick()
}
