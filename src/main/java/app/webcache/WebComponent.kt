/*
 * Page options whose mutable cache switch answers three of the ServerDataSwitchHelper questions;
 * fallback is always off.
 */
package app.webcache

/** A web page's options: H5 cache acceleration and pull-to-refresh. */
class WebComponent(
    val enableWebCacheAcceleration: Boolean = false,
    val enableDemoUiKit: Boolean = false,
    val enable: Boolean = true,
    val hideOriginal: Boolean = false,
) : ServerDataSwitchHelper {

    /**
     * Starts from the constructor flag; setUseCache overrides it later while
     * enableWebCacheAcceleration keeps its first value.
     */
    private var useCache = enableWebCacheAcceleration

    fun setUseCache(useCache: Boolean) {
        this.useCache = useCache
    }

    override fun isPreFlightOptionsEnable(): Boolean = useCache
    override fun isGetEnable(): Boolean = useCache
    override fun hasCacheSwitch(): Boolean = useCache
    override fun hasFallbackSwitch(): Boolean = false

    interface WebComponentHost {
        fun getComponent(): WebComponent = WebComponent()
    }
}
