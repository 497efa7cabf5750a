package startup

import com.norvovia.utils.AppInitUtils

/** Start-up work deferred until the home screen runs: the consent-gated start when consent exists. */
object StartupTasks {
    fun run() {
        AppInitUtils.initIfAgreed()
    }
}
