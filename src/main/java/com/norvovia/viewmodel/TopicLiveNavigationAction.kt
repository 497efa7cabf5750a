/*
 * Runs a deferred jump to the H5 topic live page. It drops the jump when the activity is
 * finishing, the view model's state triple differs from the captured one, or the room moved on. In
 * teen mode it shows a warning instead of opening the page.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.FragmentActivity
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.TeenModeManager
import app.share.ToastUtils
import app.share.UserSession

internal class TopicLiveNavigationAction(
    private val activity: FragmentActivity,
    private val state: Any?,
    private val model: HomeViewModel,
    private val version: Long,
    private val info: MainLiveRoomInfo,
    private val url: String,
    private val topic: String,
) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing || state != model.currentStateTriple()) {
            return
        }
        // Skip when another room request or room switch happened in the meantime
        if (LiveRoomsSwitchUtils.requestVersion != version + 1 || info != LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value) {
            return
        }
        if (TeenModeManager.isOpen()) {
            ToastUtils.showWarning("当前处于青少年模式下，请勿查看敏感内容")
        } else {
            IntentUtils.startH5TopicLiveActivity(activity, url)
        }
        // The pending topic is cleared even when teen mode blocked the jump, but only if it still
        // equals this topic.
        if (UserSession.getPendingTopic() == topic) {
            UserSession.setPendingTopic("")
            UserSession.setPendingTopicUrl("")
        }
    }
}
