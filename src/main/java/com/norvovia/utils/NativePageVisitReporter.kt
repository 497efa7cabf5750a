/*
 * Keeps at most one heartbeat coroutine, for the page most recently made visible. Visibility and
 * context changes both go through restart, which relaunches only when the target changes or the
 * job has ended. beat resolves the room's shop id once, then sends numbered heartbeats until it is
 * cancelled.
 */
package com.norvovia.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The native pages that report their visits. */
enum class NativeVisitPage(val code: String) { HOME("home"), MINE("mine") }

data class NativeVisitContext(
    val roomId: String?,
    val roomRevision: Long,
    val multiLiveRoomSession: String?,
    val isLoggedIn: Boolean,
)

data class NativeVisitRoomInfo(val roomId: String?, val generalizeShopId: String?)

/**
 * Sends a heartbeat for the visible native page right away and then every [intervalMillis] while
 * it stays visible, signed in and in a room. A room or session change restarts the visit; hiding
 * the page stops it.
 */
class NativePageVisitReporter(
    private val scope: CoroutineScope,
    private val readContext: () -> NativeVisitContext,
    private val loadRoomInfo: suspend () -> NativeVisitRoomInfo?,
    private val refreshRoomInfo: suspend (String) -> NativeVisitRoomInfo?,
    private val sendHeartbeat: suspend (Map<String, String>) -> Boolean,
    private val onLog: (String) -> Unit,
    private val intervalMillis: Long = HEARTBEAT_INTERVAL,
) {
    /**
     * With insertion order, lastOrNull is the page most recently added. Adding a page that is
     * already present does not move it.
     */
    private val visiblePages = LinkedHashSet<NativeVisitPage>()
    private var job: Job? = null
    private var running: Pair<NativeVisitPage, NativeVisitContext>? = null

    fun setPageVisible(page: NativeVisitPage, visible: Boolean) {
        val changed = if (visible) visiblePages.add(page) else visiblePages.remove(page)
        if (changed) restart()
    }

    fun onContextChanged() = restart()

    private fun restart() {
        val page = visiblePages.lastOrNull()
        val context = readContext()
        val target = page?.takeIf { context.isLoggedIn && !context.roomId.isNullOrBlank() }?.let { it to context }
        // Data-class equality compares the page and every context field, so an unchanged target
        // keeps its job and its sequence.
        if (target == running && job?.isActive == true) return
        job?.cancel()
        job = null
        running = target
        target ?: return
        job = scope.launch { beat(target.first, target.second) }
    }

    private suspend fun beat(page: NativeVisitPage, context: NativeVisitContext) {
        val roomId = context.roomId ?: return
        // Cached info is used only if it matches this room and has a shop id; otherwise the info
        // is refreshed. A null result falls back to the room id and shop id "0".
        val room = loadRoomInfo()?.takeIf { it.roomId == roomId && !it.generalizeShopId.isNullOrBlank() }
            ?: refreshRoomInfo(roomId)
        val visitId = "${page.code}-${System.currentTimeMillis()}"
        var sequence = 0
        while (true) {
            val fields = mapOf(
                "page" to page.code,
                "zbid" to (room?.roomId ?: roomId),
                "generalizeShopId" to (room?.generalizeShopId ?: "0"),
                "session" to context.multiLiveRoomSession.orEmpty(),
                "visitId" to visitId,
                "seq" to (sequence++).toString(),
            )
            // A throwing send counts as not ok and the loop continues. Cancellation ends the loop
            // at delay.
            val ok = runCatching { sendHeartbeat(fields) }.getOrDefault(false)
            onLog("heartbeat ${page.code} room=$roomId seq=${fields["seq"]} ok=$ok")
            delay(intervalMillis)
        }
    }

    companion object {
        const val HEARTBEAT_INTERVAL = 30_000L
    }
}
