/*
 * Reports web caching as disabled whenever H5CacheManager.enabled is false.
 */
package webcache

import app.webcache.H5CacheManager

object WebCacheSettings {
    fun isDisabled(): Boolean = !H5CacheManager.enabled
}
