package account

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Tells the screens that the signed-in account changed (logout, switch); each change bumps the version. */
object AccountStateNotifier {
    private val version = MutableStateFlow(0)

    val changes: StateFlow<Int> get() = version

    fun notifyChanged() {
        version.value += 1
    }
}
