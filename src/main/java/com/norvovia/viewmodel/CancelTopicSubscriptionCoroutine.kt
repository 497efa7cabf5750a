/*
 * Cancels the active subscription to one room by reading the message settings, clearing the
 * matching entry's flag and saving the whole settings object through the view model. The callback
 * gets a failure if the read fails, a cancelled result if no active entry exists, and otherwise
 * whatever the save reports.
 */
package com.norvovia.viewmodel

import com.vellevik.lib_base.bean.MsgSettingBean
import app.home.ApiService
import app.mine.HomeTopicSubscriptionResult
import app.mine.SubscribeStatus

internal suspend fun cancelTopicSubscription(
    callback: (HomeTopicSubscriptionResult) -> Unit,
    model: HomeViewModel,
    zbId: String,
) {
    val param = hashMapOf<String, String>()
    param["appid"] = "YOUR_APP_ID"
    val response = ApiService.getMsgSetting(param)
    if (!response.isSuccess) {
        callback(
            HomeTopicSubscriptionResult(
                status = SubscribeStatus.FAILED,
                message = response.msg ?: "获取订阅设置失败"
            )
        )
        return
    }

    // A null payload becomes a bean with an empty list, so no entry matches and the cancelled
    // result is reported without saving.
    val bean = response.data
        ?: MsgSettingBean(account = "YOUR_APP_ID", liveSubscribe = mutableListOf())
    val liveSubscribe = bean.liveSubscribe ?: emptyList()
    // Only an active subscription to this room can be cancelled
    val matched = liveSubscribe.firstOrNull { it.zbId == zbId && it.subscribeFlag == "1" }
    if (matched == null) {
        callback(
            HomeTopicSubscriptionResult(
                status = SubscribeStatus.CANCELLED,
                isSubscribed = false
            )
        )
        return
    }

    // The entry is changed in place inside bean, so the saved settings carry it while every other
    // entry goes back unchanged.
    matched.subscribeFlag = "0"
    model.saveMsgSetting(
        msgSetting = bean,
        callback = callback,
        cancelledStatus = SubscribeStatus.CANCELLED,
        cancelledIsSubscribed = false,
    )
}
