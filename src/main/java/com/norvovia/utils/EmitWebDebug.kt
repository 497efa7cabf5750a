/*
 * Reads the session's web-debug flag and emits it into the shared flow.
 */
package com.norvovia.utils

import app.share.UserSession

/** 发出调试模式状态 */
suspend fun emitWebDebug() {
    LiveRoomsSwitchUtils.mWebDebugFlow.emit(UserSession.isWebDebug())
}
