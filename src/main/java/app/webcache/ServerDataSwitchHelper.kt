package app.webcache

/** Which parts of the H5 server-data cache a page has switched on. */
interface ServerDataSwitchHelper {
    fun isPreFlightOptionsEnable(): Boolean
    fun isGetEnable(): Boolean
    fun hasCacheSwitch(): Boolean
    fun hasFallbackSwitch(): Boolean
}
