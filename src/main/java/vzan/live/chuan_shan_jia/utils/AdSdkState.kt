package vzan.live.chuan_shan_jia.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the ad SDK has been started. */
object AdSdkState {
    private val state = MutableStateFlow<Boolean?>(null)

    fun initializedState(): StateFlow<Boolean?> = state

    fun initialize() {
        state.value = true
    }
}
