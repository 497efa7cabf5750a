/*
 * Handles each notification toggle: true opens the view model's push dialog, and false asks
 * whether to stop notification pushes for the current live room.
 */
package com.norvovia.ui.web.tbs

import app.share.UserSession
import app.wxlogin.MessageDialog
import com.norvovia.utils.LiveRoomsSwitchUtils
import kotlinx.coroutines.flow.FlowCollector

internal class NoticeToggleCollector(
    private val fragment: BaseTbsWebViewFragment<*, *>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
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
                    // The second dialog callback marks every subscription that matches the current
                    // room as unsubscribed ("0"), then passes the whole setting to the view model.
                    val msgSetting = UserSession.msgSettingForCompose()
                    // A blank room id falls back to "0", so in that case only subscriptions stored
                    // under "0" match.
                    val zbId = LiveRoomsSwitchUtils.zbId.takeIf { it.isNotBlank() } ?: "0"
                    msgSetting?.liveSubscribe?.forEach {
                        if (it.getZbId() == zbId) {
                            it.setSubscribeFlag("0")
                        }
                    }
                    // A null setting skips the loop and is passed on as null.
                    fragment.webViewModel.applyMsgSetting(msgSetting)
                }
            )
        }
    }
}
