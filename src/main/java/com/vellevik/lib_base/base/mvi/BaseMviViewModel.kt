/*
 * Holds an MVI screen's state in a StateFlow changed through setState, and its one-off effects in
 * a buffered channel.
 */
package com.vellevik.lib_base.base.mvi

import com.vellevik.lib_base.base.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import state.UiState

/** MVI view model: one state flow, intents in through dispatch, one-off effects out. */
abstract class BaseMviViewModel<S : UiState, I, E>(initialState: S) : BaseViewModel() {
    private val state = MutableStateFlow(initialState)
    val uiState: StateFlow<S> = state.asStateFlow()

    private val effects = Channel<E>(Channel.BUFFERED)
    /**
     * receiveAsFlow gives each effect to only one collector, and the buffer holds effects that are
     * sent while no collector is active.
     */
    val effect: Flow<E> = effects.receiveAsFlow()

    protected val currentState: S get() = state.value

    abstract fun dispatch(intent: I)

    /**
     * update applies reduce atomically and retries it if another update lands first.
     */
    protected fun setState(reduce: S.() -> S) = state.update(reduce)

    protected fun sendEffect(effect: E) {
        effects.trySend(effect)
    }
}
