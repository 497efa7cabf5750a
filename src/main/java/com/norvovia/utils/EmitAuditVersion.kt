/*
 * Reads the session's audit-version flag and emits it into the shared flow.
 */
package com.norvovia.utils

import app.share.UserSession

/** 通知订阅方当前是否为审核版本 */
suspend fun emitAuditVersion() {
    LiveRoomsSwitchUtils.mAuditVersionFlow.emit(UserSession.isAuditVersion())
}
