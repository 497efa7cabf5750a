package app.quickswitch

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * The quick room switch of a web tab's top bar: a tap on the bar's title opens the room switch
 * page; while collapsed the bar shows only its title.
 */
class QuickSwitchController(
    private val fragment: Fragment,
    private val root: View,
    private val topBar: ViewGroup,
    private val onOpenShopSwitch: (() -> Unit)? = null,
    private val onClickShopSwitch: (() -> Unit)? = null,
    private val onSwitchNavigate: (() -> Unit)? = null,
) {
    var isExpanded = false
        private set

    private fun open() {
        if (!fragment.isAdded) return
        (onOpenShopSwitch ?: onClickShopSwitch ?: onSwitchNavigate)?.invoke()
    }

    fun attach() {
        for (i in 0 until topBar.childCount) {
            val child = topBar.getChildAt(i)
            if (child is TextView) child.setOnClickListener { open() }
        }
    }

    fun setup() = attach()

    fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
        root.requestLayout()
    }

    fun setOpen(isOpen: Boolean) = setExpanded(isOpen)
}
