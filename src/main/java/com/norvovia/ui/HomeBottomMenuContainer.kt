/*
 * Lets touches pass through wherever the opaqueTouchBackground view shows a transparent pixel:
 * dispatchTouchEvent refuses an ACTION_DOWN that isOpaqueTouchAt rejects, so neither this
 * container nor its children receive that gesture. The test places the background view's rectangle
 * in container coordinates, scales the touch onto its bitmap and reads that pixel's alpha, reusing
 * touchBounds on each call.
 */
package com.norvovia.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

internal class HomeBottomMenuContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null accepts every touch; when set it must be a descendant of this container, as
     * offsetDescendantRectToMyCoords requires.
     */
    var opaqueTouchBackground: View? = null

    private val touchBounds = Rect()

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return if (
            event.actionMasked == MotionEvent.ACTION_DOWN &&
            !isOpaqueTouchAt(event.x, event.y)
        ) {
            false
        } else {
            super.dispatchTouchEvent(event)
        }
    }

    // Accepts a touch only on a (nearly) opaque pixel of the background bitmap.
    private fun isOpaqueTouchAt(x: Float, y: Float): Boolean {
        val background = opaqueTouchBackground ?: return true
        if (background.visibility != View.VISIBLE || background.width <= 0 || background.height <= 0) return false
        val bitmap = (background.background as? BitmapDrawable)?.bitmap ?: return true
        if (bitmap.isRecycled) return false
        touchBounds.set(0, 0, background.width, background.height)
        offsetDescendantRectToMyCoords(background, touchBounds)
        if (x < touchBounds.left || x >= touchBounds.right ||
            y < touchBounds.top || y >= touchBounds.bottom
        ) {
            return false
        }
        // Example: 200px-wide bounds over a 100px-wide bitmap map a touch 150px right of the left
        // edge to column 75.
        val bitmapX =
            ((x - touchBounds.left) * bitmap.width / touchBounds.width())
                .toInt().coerceIn(0, bitmap.width - 1)
        val bitmapY =
            ((y - touchBounds.top) * bitmap.height / touchBounds.height())
                .toInt().coerceIn(0, bitmap.height - 1)
        return Color.alpha(bitmap.getPixel(bitmapX, bitmapY)) >= 250
    }
}
