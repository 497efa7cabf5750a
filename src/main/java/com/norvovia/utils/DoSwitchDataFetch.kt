package com.norvovia.utils

import app.share.UserSession
import com.norvovia.bean.MainLiveRoomInfo
import kotlinx.coroutines.isActive
import kotlin.coroutines.CoroutineContext

/**
 * Fetches room info for zbId. The check passed to getNecessaryData reads the version and session
 * under the same lock that doSwitch uses, so both agree on whether a request is stale.
 */
internal suspend fun fetchMainLiveRoomInfo(
    zbId: String,
    forcedRefreshCode: String,
    requestContext: CoroutineContext,
    version: Long?,
    owner: Triple<String, String, Boolean>,
): MainLiveRoomInfo? {
    return LiveRoomsSwitchUtils.getNecessaryData(zbId, forcedRefreshCode) {
        // The request is still valid only while it is active, no newer switch started and the account is unchanged
        synchronized(LiveRoomsSwitchUtils) {
            requestContext.isActive &&
                version != null &&
                version == LiveRoomsSwitchUtils.switchVersion &&
                owner == Triple(
                    UserSession.getUserId(),
                    UserSession.getToken(),
                    LiveRoomsSwitchUtils.isAuditVersion()
                )
        }
    }
}
