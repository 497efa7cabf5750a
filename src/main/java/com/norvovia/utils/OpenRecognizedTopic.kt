/*
 * Looks up topic information for a shared link and opens the matching dialog. It sends the topic
 * url and session cookie to the topic API, uploads the response for tracing, then branches on the
 * result. A non-empty url opens the topic dialog when the user is logged in, and otherwise saves
 * the incoming url. Any other successful result opens the live topic dialog instead. A failed
 * response only shows its message in debug sessions.
 */
package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import app.home.ApiService
import app.share.JsonUtils
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.uploadtool.LogUploadInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * showH5TopicInDialog2 内 launch 块的处理：识别话题链接并打开话题弹窗
 */
suspend fun CoroutineScope.openRecognizedTopic(
    topicUrl: String,
    url: String,
    supportFragmentManager: FragmentManager
) {
    Logger.d("=======打开话题弹窗==topicUrl=" + topicUrl)
    val map = HashMap<String, String>()
    map["url"] = topicUrl
    map["cookieVal"] = UserSession.cookieVal()

    //【玩法跳转】调试 协议
    if (UserSession.isDemo() && url.contains("905596")) {
        map["url"] = "星光社区您的幸福生活管家！"
        map["isDemo"] = "1"
    }


    // No try surrounds this request, so its exceptions reach the caller.
    val response = ApiService.getTopicInfo(map)
    try {
        LogUploadInfoUtils.uploadInfo(7007, "0", 0L, "&event=getCommandRecognize&json=" +
                JsonUtils.toJson(response) + "&url=" +url);
    } catch (e: Exception) {
    }
    if (response.isSuccess()) {
        val bean = response.dataObj
        if (bean != null) {
                // A non-empty url picks the topic dialog; otherwise the live-topic path is taken,
                // even when liveUrl is null.
                if (!bean.url.isNullOrEmpty()) {
                    Logger.i(
                        IntentUtils.TAG,
                        "&event=getCommandRecognize&url=" +bean.url+ "&Recognize=" + url
                    )

                    if (UserSession.isLoggedIn()) {
                        // The dialog launches in a new main-dispatcher scope rather than the
                        // receiver, so cancelling the caller's scope does not stop it.
                        CoroutineScope(Dispatchers.Main).launch {
                            openTopicDialog(bean, topicUrl, supportFragmentManager)
                        }
                    }else{
                        //未登录：保存地址
                        UserSession.saveUrl(url)

                    }
                } else {
                    // The null check guards only the log line; the upload below always runs, and a
                    // null liveUrl is written into it as the text "null".
                    if (bean.liveUrl != null)  Logger.i(
                            IntentUtils.TAG,
                            "&event=getCommandRecognize&url=" +bean.liveUrl+ "&Recognize=" + url
                        )

                    LogUploadInfoUtils.uploadInfo(7007, "0", 0L, "&event=getCommandRecognize&url=" +bean.liveUrl+ "&Recognize=" + url)
                    // Unlike the topic branch, the live dialog opens without any login check.
                    CoroutineScope(Dispatchers.Main).launch {
                        openLiveTopicDialog(bean, topicUrl, supportFragmentManager)
                    }
                }
        }
    } else {
        if (UserSession.isDebug()) {
            ToastUtils.show(response.msg ?: "msg:null")
        }
    }

}
