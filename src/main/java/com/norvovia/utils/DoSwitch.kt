/*
 * Resolves the main live room info for a switch request. It is either built locally from zbId or
 * fetched with a 15-second timeout. The result is then published to the cache, to preferences and
 * to LiveRoomsSwitchUtils._mLiveRoomInfoFlow. Publishing happens only under the
 * LiveRoomsSwitchUtils lock, and only while the coroutine is active, version still equals
 * switchVersion and the owner triple matches the session, so a superseded request returns null and
 * writes nothing.
 */
package com.norvovia.utils

import com.vellevik.lib_base.bean.ShopSwitchBean
import com.norvovia.bean.MainLiveRoomInfo
import app.share.JsonUtils
import app.share.Logger
import app.share.SpUtils
import app.share.UserSession
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

internal suspend fun doSwitch(
    version: Long?,
    zbId: String,
    forcedRefreshCode: String,
    requestContext: CoroutineContext,
    owner: Triple<String, String, Boolean>,
): MainLiveRoomInfo? {
    // Without a version the later switchVersion check could never match, so the call returns null
    // at once.
    if (version == null) {
        return null
    }
    Logger.log(LiveRoomsSwitchUtils.TAG, "zbId = $zbId forcedRefreshCode = $forcedRefreshCode")
    val isAudit = ClusterType.fromValue("2") == ClusterType.STYLE_3
    val mLiveRoomInfo: MainLiveRoomInfo = if (isAudit) {
        if (zbId.isBlank()) {
            return null
        }
        // The key concatenates zbId, token and forcedRefreshCode, for example "12", "tk" and "r"
        // give "12tkr".
        MainLiveRoomInfo(
            key = "$zbId${UserSession.getToken()}$forcedRefreshCode",
            mShopSwitch = ShopSwitchBean(id = zbId)
        )
    } else {
        // The timeout throws a cancellation exception instead of returning null, while a null
        // fetch result returns null here.
        val response = withTimeout(15_000L) {
            fetchMainLiveRoomInfo(zbId, forcedRefreshCode, requestContext, version, owner)
        } ?: return null
        response
    }
    // Info with no shop switch id is never cached or published.
    if (mLiveRoomInfo.mShopSwitch?.id.isNullOrEmpty()) {
        return null
    }
    // Captured so the lock block can check whether this coroutine was cancelled while the request
    // ran.
    val context = coroutineContext
    synchronized(LiveRoomsSwitchUtils) {
        if (!context.isActive) {
            return null
        }
        // If switchVersion changed after this request started, the result is stale and discarded.
        if (version != LiveRoomsSwitchUtils.switchVersion) {
            return null
        }
        // A change of user id, token or audit flag during the request drops the result.
        if (owner != Triple(
                UserSession.getUserId(),
                UserSession.getToken(),
                LiveRoomsSwitchUtils.isAuditVersion()
            )
        ) {
            return null
        }
        if (!isAudit) {
            LiveRoomsSwitchUtils.isAuditVersion()
        }
        Logger.log(
            LiveRoomsSwitchUtils.TAG,
            "zbId = $zbId forcedRefreshCode = $forcedRefreshCode data = ${JsonUtils.toJson(mLiveRoomInfo)}",
        )
        // The three writes run inside the lock, so they happen as one step relative to other
        // holders of it.
        LiveRoomsSwitchUtils.saveCache(mLiveRoomInfo)
        SpUtils.put("KEY_FIRST_ZBID", mLiveRoomInfo.mShopSwitch?.id)
        LiveRoomsSwitchUtils._mLiveRoomInfoFlow.value = mLiveRoomInfo
        return mLiveRoomInfo
    }
}
