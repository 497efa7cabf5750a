/*
 * Relays live-room and user-session changes to a single NativePageVisitReporter and lets callers
 * mark pages visible or hidden. The reporter gets lambdas that read the current room and session,
 * load or refetch room info, and send heartbeats. Two collectors started in init call
 * onContextChanged on each emission.
 */
package com.norvovia.utils

import app.home.HomeManager
import app.share.Logger
import app.share.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob

/**
 * App 层对 [NativePageVisitReporter] 的单例薄包装。
 * 负责把全局 StateFlow / UserSession 的变化转发给 reporter，
 * 并向外暴露 [setPageVisible]。
 */
object NativePageVisitManager {

    /**
     * With a SupervisorJob, a failure in one collector does not cancel the other coroutines in
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // 房间切换时推进 revision
    private var roomRevision = 0L
    private var lastRoomId: String? = null

    /**
     * Bumps the revision only when the room id differs from the previous read, null included;
     * reads for rooms A, A, B, null return 1, 1, 2, 3.
     */
    private fun currentRoomRevision(roomId: String?): Long {
        if (roomId != lastRoomId) {
            lastRoomId = roomId
            roomRevision++
        }
        return roomRevision
    }

    private val reporter: NativePageVisitReporter = NativePageVisitReporter(
        scope = scope,
        readContext = {
            val main = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value
            val roomId = main?.mShopSwitch?.id
            NativeVisitContext(
                roomId = roomId,
                roomRevision = currentRoomRevision(roomId),
                multiLiveRoomSession = UserSession.getSessionId(),
                isLoggedIn = !UserSession.getToken().isNullOrBlank(),
            )
        },
        loadRoomInfo = {
            AppDataCenter.getLiveRoomInfo()?.let {
                NativeVisitRoomInfo(it.id, it.generalizeShopId)
            }
        },
        refreshRoomInfo = { roomId ->
            val resp = HomeManager.fetchLiveRoomInfo(hashMapOf(
                "zbid" to roomId,
                "generalizeShopId" to "0",
                "isNewDomain" to "1",
            ))
            val bean = if (resp.isSuccess) resp.dataBean else null
            bean?.let {
                // Falls back to the requested roomId when the response id is null or blank.
                NativeVisitRoomInfo(
                    roomId = it.id?.takeUnless { id -> id.isBlank() } ?: roomId,
                    generalizeShopId = it.generalizeShopId,
                )
            }
        },
        sendHeartbeat = { fields -> HomeManager.reportPageVisit(fields).isSuccess },
        onLog = { msg -> Logger.log("NativePageVisit", msg) },
    )

    /**
     * Each flow emission, including the first value collected, triggers onContextChanged.
     */
    init {
        scope.launch {
            LiveRoomsSwitchUtils.mLiveRoomInfoFlow.collect {
                reporter.onContextChanged()
            }
        }
        scope.launch {
            UserSession.getSessionIdFlow().collect {
                reporter.onContextChanged()
            }
        }
    }

    /**
     * Visibility bookkeeping and heartbeat scheduling happen inside the reporter.
     */
    fun setPageVisible(page: NativeVisitPage, visible: Boolean) {
        reporter.setPageVisible(page, visible)
    }
}
