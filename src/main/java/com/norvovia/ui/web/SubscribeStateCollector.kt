/*
 * Handles subscription flag changes. True shows the view model's push dialog. False asks the user
 * about stopping notification pushes for the current live room. When the dialog's second callback
 * runs, matching entries in the stored message settings lose their subscribe flag, and the
 * settings are handed back to the view model.
 */
package com.norvovia.ui.web

import app.share.UserSession
import app.wxlogin.MessageDialog
import com.norvovia.utils.LiveRoomsSwitchUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * 订阅状态收集器 - 负责处理订阅状态变化
 */
internal class SubscribeStateCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onSubscribeChanged(value)
    }

    private suspend fun onSubscribeChanged(isSubscribed: Boolean) {
        if (isSubscribed) {
            fragment.webViewModel.showPushDialog(fragment.requireActivity())
        } else {
            MessageDialog.showMessageDialog(
                fragment.requireActivity(),
                "提示",
                "是否要取消接收当前直播间的通知栏推送？",
                "订阅",
                "取消订阅",
                {},
                {
                    // If getMsgSetting returns null, nothing is changed and applyMsgSetting
                    // receives null.
                    val msgSetting = UserSession.getMsgSetting()
                    var zbId = LiveRoomsSwitchUtils.zbId
                    // A blank zbId is matched as "0".
                    if (zbId.isBlank()) {
                        zbId = "0"
                    }

                    // Every matching entry, not just the first, has its subscribeFlag set to "0"
                    // before the settings are passed on.
                    msgSetting?.liveSubscribe?.forEach { liveHomeBean ->
                        if (liveHomeBean.zbId == zbId) {
                            liveHomeBean.subscribeFlag = "0"
                        }
                    }

                    fragment.webViewModel.applyMsgSetting(msgSetting)
                }
            )
        }
    }
}
