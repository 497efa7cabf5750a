/*
 * Combines three flags into one enabled value: allowed, page finished and page-reported ready.
 * onChanged fires only when that combined value flips. Each start or finish of a navigation bumps
 * navigationId, so update drops reports that carry an older id.
 */
package app.webcache

internal class PopupBlockState(
    private val onChanged: (Boolean) -> Unit
) {
    var isPageFinished = false
        private set
    var navigationId = 0L
        private set
    private var allowed = false
    private var ready = false
    /**
     * Starts false, matching the initial combined value, so constructing the state fires no
     * callback.
     */
    private var lastReported = false

    fun startNavigation() {
        navigationId++
        isPageFinished = false
        ready = false
        refreshState()
    }

    fun finishNavigation() {
        navigationId++
        isPageFinished = true
        // Clearing ready keeps the state disabled until the freshly injected script reports in.
        ready = false
        refreshState()
    }

    fun setAllowed(value: Boolean) {
        allowed = value
        refreshState()
    }

    fun update(navigationId: Long, value: Boolean) {
        // Example: startNavigation sets id 1 and finishNavigation sets id 2, so a report still
        // carrying id 1 is ignored.
        if (!isPageFinished || navigationId != this.navigationId) {
            return
        }
        ready = value
        refreshState()
    }

    // Notifies the listener only when the combined state actually changes.
    fun refreshState() {
        val enabled = allowed && isPageFinished && ready
        if (lastReported != enabled) {
            lastReported = enabled
            onChanged(enabled)
        }
    }
}
