package listener

/** A page that can reload itself when its host asks. */
interface ReloadCallback {
    fun reloadPage() {}
}
