package room

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Tells listeners that the signed-in user's current live room has loaded or changed. */
object RoomChangeNotifier {
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val roomChanges: SharedFlow<Unit> get() = changes

    fun notifyRoomChanged() {
        changes.tryEmit(Unit)
    }
}
