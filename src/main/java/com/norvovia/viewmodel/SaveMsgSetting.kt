/*
 * Posts message-reminder settings as JSON. On success it stores the returned settings, refreshes
 * the JPush tags and posts a MessageEvent with code 655368. The BaseWebViewViewModel extension
 * only toasts failures. SaveMsgSetting, built and invoked by the top-level saveMsgSetting, also
 * reports either outcome to an optional callback.
 */
package com.norvovia.viewmodel

import app.home.ApiService
import common.EventBusHelper
import app.mine.HomeTopicSubscriptionResult
import app.mine.SubscribeStatus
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
    // The safe call skips the appid write when bean is null, but the request is still sent.
    bean?.appid = "YOUR_APP_ID"
    val json = JsonUtils.toJson(bean)
    Logger.info("=======json====" + json)
    val response = ApiService.postMsgSetting(json)
    hideLoading()
    if (response.isSuccess()) {
        //设置成功后保存设置
        response.data?.let {
            UserSession.saveMsgSetting(it)
            JPushNotificationUtils.setTags()
        }
        // Posted on success even when data is null, so listeners hear of it whether or not
        // settings were stored.
        EventBusHelper.post(MessageEvent(655368, null))
    } else {
        response.msg?.let {
            ToastUtils.show(it)
        }
    }
}

class SaveMsgSetting(private val bean: MsgSettingBean,
                     private val model: HomeViewModel,
                     private val callback: ((HomeTopicSubscriptionResult) -> Unit)?,
                     private val status:SubscribeStatus,
                     private val subscribed:Boolean

) {

    suspend operator fun invoke(){
        bean.appid = "your-app-id"
        val json = JsonUtils.toJson(bean)
        Logger.log("=======json====$json")

        val followResponse = ApiService.saveMsgSetting(json)
        model.hideLoading()
        // On failure the callback gets FAILED, no subscribed value, and the server message, or a
        // default text when msg is null.
        if (!followResponse.isSuccess) {
            followResponse.msg?.let { ToastUtils.show(it) }
            callback?.invoke(
                HomeTopicSubscriptionResult(
                    SubscribeStatus.FAILED,
                    null,
                    followResponse.msg ?: "订阅失败，请稍后重试"
                )
            )
            return
        }

        val data = followResponse.data
        if (data != null) {
            UserSession.setMsgSetting(data)
            JPushNotificationUtils.setTags()
        }
        EventBusHelper.post(MessageEvent<Any?>(655368, null))

        // On success the callback echoes the caller's status and subscribed flag rather than
        // values from the response.
        callback?.invoke(
            HomeTopicSubscriptionResult(
                status,
                subscribed,
                followResponse.msg ?: ""
            )
        )
    }
}

/** The HomeViewModel form of posting the message settings; status and subscribed are what the callback reports. */
internal suspend fun saveMsgSetting(
    bean: MsgSettingBean,
    model: HomeViewModel,
    callback: ((HomeTopicSubscriptionResult) -> Unit)?,
    status: SubscribeStatus,
    subscribed: Boolean,
) = SaveMsgSetting(bean, model, callback, status, subscribed)()
