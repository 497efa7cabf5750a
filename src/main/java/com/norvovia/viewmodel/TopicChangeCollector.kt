/*
 * Refreshes room state in the view model on each emitted topic, ignoring its text.
 */
package com.norvovia.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class TopicChangeCollector(
    private val model: HomeViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.refreshRoomStateFrom()
    }
}
