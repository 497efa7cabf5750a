package scroll

/** Scroll changes of the drama home's scroller. */
interface OnDJXScrollerListener {
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {}
}
