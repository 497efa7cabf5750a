package com.norvovia.viewmodel

import app.home.ApiService
import app.share.JsonUtils
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.utils.JPushNotificationUtils
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.MessageEvent
import com.vellevik.lib_base.bean.MsgSettingBean
import common.EventBusHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The message settings of the signed-in user: read from and saved to the server, kept in the session. */
class PushSetViewModel : BaseViewModel() {
    private val channelEnabled = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    /** Emits after each save whether live alerts are on, so the page can ask for the channel. */
    fun channelEnabledFlow(): Flow<Boolean> = channelEnabled

    suspend fun loadMsgSetting(): MsgSettingBean? {
        val response = ApiService.getMsgSetting(hashMapOf("appid" to "YOUR_APP_ID"))
        val setting = response.dataObj ?: return null
        UserSession.saveMsgSetting(setting)
        return setting
    }

    suspend fun saveMsgSetting(bean: MsgSettingBean?) {
        bean?.appid = "YOUR_APP_ID"
        val response = ApiService.postMsgSetting(JsonUtils.toJson(bean))
        val saved = response.dataObj
        if (!response.isSuccess || saved == null) {
            ToastUtils.show(response.msg)
            return
        }
        UserSession.saveMsgSetting(saved)
        JPushNotificationUtils.setTags()
        EventBusHelper.post(MessageEvent(655368, null))
        channelEnabled.emit(saved.liveStreamAlertEnable == "1")
    }
}
