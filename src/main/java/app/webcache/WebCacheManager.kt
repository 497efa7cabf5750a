/*
 * Reports H5CacheManager's enabled flag as whether web caching is on.
 */
package app.webcache

object WebCacheManager {
    fun isEnabled(): Boolean = H5CacheManager.enabled
}
