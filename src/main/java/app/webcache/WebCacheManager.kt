package app.webcache

object WebCacheManager {
    val instance: WebCacheManager get() = this

    fun isEnabled(): Boolean = H5CacheManager.enabled
}
