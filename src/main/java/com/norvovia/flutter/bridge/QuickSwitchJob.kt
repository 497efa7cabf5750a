/*
 * Helpers for switching the current live room from the Flutter bridge. runQuickSwitch performs the
 * switch and reports success only if the coroutine, the activity and the signed-in identity are
 * all still valid. onQuickSwitchCompleted then turns the job outcome into the callback's single
 * boolean and logs any exception the callback throws.
 */
package com.norvovia.flutter.bridge

import com.norvovia.utils.LiveRoomsSwitchUtils
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import app.share.Logger
import app.share.UserSession

private suspend fun CoroutineScope.runQuickSwitch(
    id: String,
    delegate: FlutterBridgeHostDelegate,
    expectedOwner: Triple<String, String, Boolean>,
): Boolean {
    return try {
        val info = LiveRoomsSwitchUtils.doSwitch(id)
        // doSwitch may suspend, so these checks run after it returns. A null info counts as
        // failure.
        isActive && info != null && !delegate.activity.isFinishing && !delegate.activity.isDestroyed &&
            expectedOwner == Triple(UserSession.userId(), UserSession.shopId(), UserSession.isAgent())
    } catch (ce: CancellationException) {
        false
    } catch (e: Exception) {
        Logger.error("FlutterBridge", "切换直播间失败: ${e::class.java.simpleName}")
        false
    }
}

private fun onQuickSwitchCompleted(
    delegate: FlutterBridgeHostDelegate,
    callback: (Boolean) -> Unit,
    job: Job,
    switched: Ref.BooleanRef,
    expectedOwner: Triple<String, String, Boolean>,
    error: Throwable?,
) {
    runCatching {
        // True only when there was no error, the job was not cancelled, the switch succeeded, and
        // the activity and identity still match.
        callback(error == null && !job.isCancelled && switched.element && !delegate.activity.isFinishing && !delegate.activity.isDestroyed &&
            expectedOwner == Triple(UserSession.userId(), UserSession.shopId(), UserSession.isAgent()))
    }
        .onFailure { Logger.error("FlutterBridge", "切房结果回调失败: ${it::class.java.simpleName}") }
}
