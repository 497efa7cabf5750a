// Stand-in for com.ansen.shape.AnsenTextView (the "ansen shape" TextView library, not served):
// a TextView whose solid background colour is set in code and applied by refresh().
package com.ansen.shape

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class AnsenTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var solidColor: Int? = null

    fun setSolidColor(color: Int) {
        solidColor = color
    }

    /** Applies the solid colour, dimmed while the view is disabled. */
    fun refresh() {
        val color = solidColor ?: return
        background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = 8 * resources.displayMetrics.density
        }
        alpha = if (isEnabled) 1f else 0.5f
    }
}
