/*
 * Refreshes room state in the view model on each emitted flag, ignoring its value.
 */
package com.norvovia.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class FlagChangeCollector(
    private val model: HomeViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.refreshRoomStateFrom()
    }
}
