/*
 * Finds a channel's subscription state from the server's message settings and reports it through
 * the callback. A failed request reports FAILED. Otherwise the settings are saved to UserSession,
 * and an already subscribed channel reports SUBSCRIBED. Any other case passes the callback on to
 * showPushDialog.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.FragmentActivity
import app.home.ApiService
import app.mine.HomeTopicSubscriptionResult
import app.mine.SubscribeStatus
import app.share.UserSession
import com.vellevik.lib_base.bean.MsgSettingBean

class RequestTopicSubscription(private val callback: (HomeTopicSubscriptionResult) -> Unit,
                               private val model: HomeViewModel,
                               private val activity: FragmentActivity,
                              private val channelId:String) {
    suspend operator fun invoke() {
        val param = hashMapOf("appid" to "your-app-id")
        val response = ApiService.getMsgSetting(param)

        if (!response.isSuccess) {
            callback(HomeTopicSubscriptionResult(SubscribeStatus.FAILED, null, response.msg ?: "获取订阅设置失败"))
            return
        }

        // When data is null, an empty subscription list is used instead, so UserSession is still
        // updated and the channel counts as not subscribed.
        val bean = response.data ?: MsgSettingBean(appid = "your-app-id", liveSubscribe = ArrayList())
        UserSession.setMsgSetting(bean)

        // An entry counts only if its zbId equals channelId and its subscribeFlag is "1". The same
        // zbId with flag "0" falls through to the dialog.
        val isSubscribed = (bean.liveSubscribe ?: emptyList()).any { it.zbId == channelId && it.subscribeFlag == "1" }

        if (isSubscribed) {
            callback(HomeTopicSubscriptionResult(SubscribeStatus.SUBSCRIBED, true))
            return
        }

        model.showPushDialog(activity, channelId, callback)
    }

}
