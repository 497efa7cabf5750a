package com.norvovia.viewmodel

import app.home.ApiService
import app.share.EventBus
import app.share.JsonUtils
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import com.vellevik.lib_base.bean.MessageEvent
import com.vellevik.lib_base.bean.MsgSettingBean
import com.norvovia.utils.JPushNotificationUtils

/**
 * 保存消息提醒接口
 */
suspend fun BaseWebViewViewModel.saveMsgSetting(bean: MsgSettingBean?) {
    // Set on the bean before serialisation so the id is sent in the posted JSON; a null bean skips
    // it.
    bean?.appid = "YOUR_APP_ID"
    val json = JsonUtils.toJson(bean)
    Logger.info("=======json====" + json)
    val response = ApiService.postMsgSetting(json)
    // Hidden before branching, so the loading state ends on both success and failure.
    hideLoading()
    if (response.isSuccess()) {
        //设置成功后保存设置
        response.data?.let {
            UserSession.saveMsgSetting(it)
            JPushNotificationUtils.setTags()
        }
        // Posted on every success, even when data is null and nothing was saved.
        EventBus.post(MessageEvent(655368, null))
    } else {
        response.msg?.let {
            ToastUtils.show(it)
        }
    }
}
