package app.web

import android.webkit.CookieManager

/** Writes one cookie for a page URL into the system WebView's store. */
object CookieHelper {
    fun syncCookie(url: String, cookie: String) {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        manager.setCookie(url, cookie)
        manager.flush()
    }
}
