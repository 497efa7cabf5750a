// Stand-in for com.drake.statelayout (JitPack only): a FrameLayout that shows one of its loading,
// empty or error views, or its content.
package com.drake.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

enum class Status { LOADING, EMPTY, ERROR, CONTENT }

class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var loadingLayout: Int = -1
    var emptyLayout: Int = -1
    var errorLayout: Int = -1

    var status: Status = Status.CONTENT
        private set

    private val stateViews = HashMap<Status, View>()

    fun showLoading(tag: Any? = null) = show(Status.LOADING, tag)

    fun showEmpty(tag: Any? = null) = show(Status.EMPTY, tag)

    fun showError(tag: Any? = null) = show(Status.ERROR, tag)

    fun showContent(tag: Any? = null) = show(Status.CONTENT, tag)

    private fun show(target: Status, tag: Any?) {
        status = target
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childStatus = stateViews.entries.firstOrNull { it.value === child }?.key ?: Status.CONTENT
            child.visibility = if (childStatus == target) View.VISIBLE else View.GONE
        }
        if (target == Status.CONTENT) return
        val layout = when (target) {
            Status.LOADING -> loadingLayout
            Status.EMPTY -> emptyLayout
            else -> errorLayout
        }
        // With no layout set (-1), every child stays hidden and nothing is shown; the library's
        // StateLayout throws a NotFoundException instead.
        val view = stateViews[target] ?: if (layout == -1) return else LayoutInflater.from(context).inflate(layout, this, false).also {
            stateViews[target] = it
            addView(it)
        }
        view.tag = tag
        view.visibility = View.VISIBLE
    }
}
