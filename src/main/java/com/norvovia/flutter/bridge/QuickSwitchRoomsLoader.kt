/*
 * Builds the Flutter quick-switch payload from recently watched rooms, marking it enabled and
 * replacing missing ids, names, logos and the selected room id with empty strings.
 */
package com.norvovia.flutter.bridge

import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.viewmodel.ShopLiveSwitchViewModel

private suspend fun loadQuickSwitchRooms(
    viewModel: ShopLiveSwitchViewModel,
    callback: (Map<String, Any?>) -> Unit,
) {
    callback(viewModel.refreshAndGetRecentWatchedLiveRooms().run {
        mapOf(
            "enabled" to true,
            "selectedId" to (LiveRoomsSwitchUtils.getZBId() ?: ""),
            "rooms" to map { room ->
                mapOf("id" to (room.id ?: ""), "name" to (room.name ?: ""), "logoUrl" to (room.logoImg ?: ""))
            }
        )
    })
}
