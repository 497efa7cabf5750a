package com.norvovia.utils

import com.norvovia.bean.LiveRoomInfoBean

/** The current room's info (id, generalizeShopId) once fetched; stale for another room. */
object AppDataCenter {
    @Volatile
    private var liveRoomInfo: LiveRoomInfoBean? = null

    fun getLiveRoomInfo(): LiveRoomInfoBean? = liveRoomInfo?.takeIf { it.id == LiveRoomsSwitchUtils.getZBId() }

    fun saveLiveRoomInfo(info: LiveRoomInfoBean?) {
        liveRoomInfo = info
    }
}
