/*
 * Switches the live room and calls onReady once the activity is at least RESUMED. The callback is
 * dropped when the home state triple or the switch request has moved on. roomSwitchOpen opens a
 * coroutineScope and hands it to RoomSwitchOpen.run. run reads the shared requestVersion and
 * mLiveRoomInfoFlow from LiveRoomsSwitchUtils. With waitForResume set, onReady runs before the
 * switch, and a later switch result gets no second callback.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStateAtLeast
import app.share.Logger
import com.norvovia.utils.LiveRoomsSwitchUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

internal class RoomSwitchOpen(
    private val waitForResume: Boolean,
    private val activity: FragmentActivity,
    private val roomId: String?,
    private val stateTriple: Triple<String, String, Boolean>,
    private val model: HomeViewModel,
    private val onReady: () -> Unit,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            if (waitForResume) {
                activity.lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) {
                    if (stateTriple == HomeViewModel.currentStateTriple(model) && !activity.isFinishing) {
                        onReady()
                    }
                } // 等页面 RESUMED 后再回调。

                // When room info is already present after the early callback, no switch request is
                // made.
                if (LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value != null) return
            }
            val targetRoomId = if (roomId.isNullOrBlank()) {
                // A blank roomId falls back to zbId, then to "0".
                LiveRoomsSwitchUtils.zbId.ifBlank { "0" }
            } else roomId
            // The version is captured before the request so the later check can tell whether it
            // moved on meanwhile.
            val version = LiveRoomsSwitchUtils.requestVersion
            val liveRoomInfo = LiveRoomsSwitchUtils.doSwitch(targetRoomId, requestVersion = version)
            // Each of these checks ends quietly: cancelled caller, no room info, changed home
            // state, or onReady already called above.
            if (!scope.isActive) return
            if (liveRoomInfo == null) return
            if (stateTriple != HomeViewModel.currentStateTriple(model)) return
            if (waitForResume) return
            activity.lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) {
                if (activity.isFinishing) return@withStateAtLeast
                if (stateTriple != HomeViewModel.currentStateTriple(model)) return@withStateAtLeast
                val nextRequestVersion = version + 1L
                // This passes only if requestVersion is exactly one past the captured value; for
                // example, captured 7 must now read 8, and any other value drops the callback.
                if (LiveRoomsSwitchUtils.requestVersion != nextRequestVersion) return@withStateAtLeast
                if (liveRoomInfo != LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value) return@withStateAtLeast

                onReady()
            } // 只有切换数据未被后续请求顶掉，且页面仍在场，才允许入场。
        } catch (e: CancellationException) {
            // 取消时静默结束。
        } catch (e: Exception) {
            // Other failures are logged by exception class name only, and onReady is not called.
            Logger.i("HomeViewModel", "切换直播间失败: ${e.javaClass.simpleName}")
        }
    }
} // 切换直播间后在页面 RESUMED 时回调。

/**
 * The coroutineScope supplies the scope whose isActive run checks after the switch returns.
 */
internal suspend fun roomSwitchOpen(
    waitForResume: Boolean,
    activity: FragmentActivity,
    roomId: String?,
    stateTriple: Triple<String, String, Boolean>,
    model: HomeViewModel,
    onReady: () -> Unit,
) = coroutineScope { RoomSwitchOpen(waitForResume, activity, roomId, stateTriple, model, onReady).run(this) }
