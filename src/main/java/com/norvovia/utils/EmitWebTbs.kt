/*
 * Reads the session's TBS flag and emits it into the shared flow.
 */
package com.norvovia.utils

import app.share.UserSession

/** 发出 TBS 内核启用状态 */
suspend fun emitWebTbs() {
    LiveRoomsSwitchUtils.mWebTbsFlow.emit(UserSession.isWebTbs())
}
