/*
 * Runs a live-room switch for one channel with a new random UUID string on each call, and catches
 * any Exception, so refreshLiveRoom callers never see one.
 */
package com.norvovia.viewmodel

import com.norvovia.utils.LiveRoomsSwitchUtils
import app.share.Logger
import java.util.UUID
import java.util.concurrent.CancellationException

class RefreshLiveRoom(private val channelId:String) {
    suspend operator fun invoke() {
        try {
            LiveRoomsSwitchUtils.doSwitch(channelId,UUID.randomUUID().toString())
        } catch (e: CancellationException) {
            return
        } catch (e: Exception) {
            Logger.i("HomeViewModel", "刷新直播间失败: ${e.javaClass.simpleName}")
        }
    }
}

internal suspend fun refreshLiveRoom(channelId: String) = RefreshLiveRoom(channelId)()
