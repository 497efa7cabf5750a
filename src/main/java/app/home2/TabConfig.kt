/*
 * Describes one bottom tab: its tag, icons, views, a fragment factory, and optional reselect and
 * back-press callbacks.
 */
package app.home2

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.ansen.shape.AnsenTextView

/**
 * Only tag is mutable. Both flags default to true and both callbacks to null.
 */
data class TabConfig(
    var tag: String,
    @param:DrawableRes val iconSelected: Int,
    @param:DrawableRes val iconNormal: Int,
    val imageView: ImageView,
    val textView: AnsenTextView,
    val fragmentProvider: () -> Fragment,
    val refreshOnReselect: Boolean = true,
    val isShowTab: Boolean = true,
    val onReselect: (Fragment.() -> Unit)? = null,
    val backHandler: (Fragment.() -> Boolean)? = null,
)
