/*
 * Sends a URL with the session cookie to the command-recognize endpoint and routes the answer. A
 * non-empty url is logged, uploaded and emitted on the model's history flow. A response with only
 * a liveUrl opens the live topic screen instead. Failures and empty data end in a toast, and
 * loading is dismissed as soon as the response arrives, before any of these branches.
 */
package com.norvovia.viewmodel

import app.home.ApiService
import app.share.ActivityStack
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.IntentUtils
import kotlinx.coroutines.CoroutineScope

internal class CommandRecognize(
    private val url: String,
    private val model: BaseWebViewViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        val map = HashMap<String, String?>()
        map["url"] = url
        map["cookieVal"] = UserSession.getCookieVal()
        // In demo mode a url containing this marker is replaced with a fixed text and flagged with
        // isDemo, so the server never sees the real url.
        if (UserSession.isDemoMode() && url.contains("905596")) {
            map["url"] = "协舞联盟您的幸福生活管家！"
            map["isDemo"] = "1"
        }
        val response = ApiService.getCommandRecognize(map)
        model.dismissLoading()


        if (!response.isSuccess) {
            ToastUtils.showToast(response.msg ?: "接口异常")
            return
        }
        if (response.dataObj == null) {
            ToastUtils.showToast("接口异常");
            return
        }

        // The null check above returned already, so the assertion cannot throw here.
        val historyTopicBean = response.dataObj!!;
        if(historyTopicBean.url.isNullOrEmpty()){
            val liveUrl = historyTopicBean.liveUrl;
            if(liveUrl != null){
                val logMsg =  "&event=getCommandRecognize&url=$liveUrl&Recognize=$url"
                Logger.i(model.logTag(),logMsg)
                LogUploadInfoUtils.uploadInfo(7007,"0",0,logMsg)
                // With no current activity the method returns quietly, after the log and upload
                // have already gone out.
                IntentUtils.startH5TopicLiveActivity(ActivityStack.currentActivity() ?: return,liveUrl);
            }else{
                ToastUtils.showToast("接口异常");
            }
        }else{
            val logMsg =  "&event=getCommandRecognize&url=${historyTopicBean.url}&Recognize=$url"
            Logger.i(model.logTag(),logMsg)
            LogUploadInfoUtils.uploadInfo(7007,"0",0,logMsg)
            model.getHistoryFlow().emit(historyTopicBean)
        }
    }


}
