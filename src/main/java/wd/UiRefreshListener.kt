package wd

/** A page that reloads its content when its host asks (room change, settings saved). */
interface UiRefreshListener {
    fun onRefresh(data: Any) = onUIRefresh(data)

    fun onUIRefresh(tag: Any) {}

    fun setInitialized(initialized: Boolean) {}
}
