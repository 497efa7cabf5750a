package vzan.live.chuan_shan_jia.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import scroll.OnDJXScrollerListener

/** The drama home's scroller; it reports its scroll position. */
class ShortVideoDJXScrollerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : NestedScrollView(context, attrs) {
    private var listener: OnDJXScrollerListener? = null

    fun setOnDJXScrollerListener(listener: OnDJXScrollerListener?) {
        this.listener = listener
    }

    /** A zero smooth scroll replaces any fling in progress. */
    fun stopScroll() = smoothScrollBy(0, 0)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(l, t, oldl, oldt)
    }
}

/** Pull to refresh around the drama home; a pull calls the content-refresh callback. */
class ShortVideoDJXRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SmartRefreshLayout(context, attrs) {
    private var onContentRefresh: (() -> Unit)? = null

    init {
        setEnableLoadMore(false)
        setOnRefreshListener { layout ->
            onContentRefresh?.invoke()
            layout.finishRefresh()
        }
    }

    fun setOnContentRefresh(callback: (() -> Unit)?) {
        onContentRefresh = callback
    }
}
