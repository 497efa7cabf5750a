package app.share

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage

/** The account's cached data: the app's cache dirs, web storage and cookies. */
object AppCacheManager {
    fun clear(context: Context) {
        clearCache(context)
        runCatching {
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().removeAllCookies(null)
        }
    }

    fun clearCache(context: Context) {
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
