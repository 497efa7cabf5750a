package app.download

/** Tells the page it runs inside the app once it has loaded. */
object PageScript {
    fun script(): String =
        "window.__isNorvoviaApp = true; window.dispatchEvent && window.dispatchEvent(new Event('appready'));"
}

/** Lets the page's popups know the native side is ready to track them. */
object PopupScript {
    fun script(): String =
        "window.__vzanHomePopupTracker && window.__vzanHomePopupTracker.refresh();"
}

/** A screen part that hosts a web page (marker of the page hosts). */
interface WebFragmentHost {
    fun setBottomInset(inset: Int) {}
    fun refreshHomePopup() {}
}

/** Page state changes a web host is told of. */
interface WebLifecycleListener {
    fun onRefreshStateChanged(state: Any?) {}
}
