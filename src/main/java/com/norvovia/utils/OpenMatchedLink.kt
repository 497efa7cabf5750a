/*
 * Resolves a recognised link into an in-app jump. It sends the room id and the formatted topic
 * link to the match-link API, then drops the result if the coroutine was cancelled, the account
 * changed or the room switch moved on while the request was in flight. After that it uploads the
 * raw response for tracing and, on success, hands the matched data to one of the openLinkType
 * handlers on the main dispatcher, chosen by linkType. Failures other than cancellation are logged
 * by exception class, and a toast appears in debug sessions only if the same account and room are
 * still current.
 */
package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import app.home.ApiService
import app.share.JsonUtils
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.uploadtool.LogUploadInfoUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * showH5TopicInDialog 内 launch 块的处理：请求玩法跳转接口，校验账号与房间后按 linkType 分发
 */
suspend fun CoroutineScope.openMatchedLink(
    sourceRoomId: String,
    topicUrl: String,
    url: String,
    expectedAccount: Triple<String, String, Boolean>,
    sourceVersion: Long,
    supportFragmentManager: FragmentManager
) {
    try {
        val map = HashMap<String, String>()
        map["zbid"] = sourceRoomId
        // The API receives the formatted form of topicUrl, not the raw value, and the demo branch
        // below overwrites it.
        map["link"] = ShareTokenLinkUtils.format(topicUrl)
        map["region"] = "0"

        //【玩法跳转】调试 协议
        if (UserSession.isDemo() && url.contains("905596")) {
            // In demo sessions, when url contains that marker, a fixed test link and the isDemo
            // flag replace the real link.
            map["link"] = "星光社区您的幸福生活管家！"

            map["isDemo"] = "1"
        }

//根据规则和跳转类型：触发不同的跳行为

        val response = ApiService.getAppMatchLink(map)

        // The request suspends, so state is rechecked only after it returns; a cancelled scope
        // ends here with no UI.
        if (!isActive) return
        if (expectedAccount != IntentUtils.scanAccount()) return  // 异步请求期间账号已切换
        // Both the room id and the switch version must still match; a jump started at version 3 is
        // ignored once a later switch has set it to 4, even when the room id is the same.
        if (sourceRoomId != LiveRoomsSwitchUtils.zbId || sourceVersion != LiveRoomsSwitchUtils.requestVersion) return  // 快速触发多个跳转时，忽略老房间的跳转

        // Serialisation or upload errors are swallowed so the trace log can never block the
        // dispatch below.
        try {
            val json = JsonUtils.toJson(response)
            LogUploadInfoUtils.uploadInfo(7007, "0", 0L, "&event=onAppMatchLink&json=" + json + "&url=" + url);  //关键步骤，玩法跳转接口响应
        } catch (e: Exception) {
        }

        //失败：提示 msg
        if (!response.isSuccess()) {
            if (UserSession.isDebug()) {
                ToastUtils.show(response.msg ?: "msg:null")
            }
            return
        }
        // A successful response with no dataBean or no linkType ends silently.
        val matchLink = response.dataBean ?: return
        val linkType = matchLink.linkType ?: return
        // Types 0, 3, 4 and 6 need ruleType "1" and a login, and prompt for login otherwise; type
        // 2 skips silently when logged out; types 1 and 5 have no check here; any other value does
        // nothing.
        when (linkType) {
            "1" -> {
                // Handlers run on the main dispatcher; withContext throws CancellationException if
                // the scope is cancelled, and the catch below treats that as a quiet exit.
                withContext(Dispatchers.Main) {
                    openLinkType1(
                        expectedAccount ,
                        sourceVersion ,
                        sourceRoomId ,
                        matchLink ,
                        topicUrl ,
                        supportFragmentManager
                    )
                }
            }

            "0" -> {
                val ruleType = matchLink.ruleType
                if (ruleType != "1") return

                if (!UserSession.isLoggedIn()) {
                    UserSession.showLogin("")
                    return
                }
                withContext(Dispatchers.Main) {
                    openLinkType0(
                        expectedAccount ,
                        sourceVersion ,
                        sourceRoomId ,
                        matchLink
                    )
                }
            }
            "2" -> {
                // The matched link is logged before the login check, so it is recorded even when
                // nothing opens.
                Logger.i(
                    IntentUtils.TAG,
                    "&event=getCommandRecognize&url=" + matchLink.link + "&Recognize=" + url
                )
                // 未登录时不处理
                if (UserSession.isLoggedIn()) {
                    withContext(Dispatchers.Main) {
                        openLinkType2(
                            expectedAccount ,
                            sourceVersion ,
                            sourceRoomId ,
                            matchLink ,
                            topicUrl ,
                            supportFragmentManager
                        )
                    }
                }
            }
            "3" -> {
                val ruleType = matchLink.ruleType
                if (ruleType != "1") return

                if (!UserSession.isLoggedIn()) {
                    UserSession.showLogin("")
                    return
                }
                withContext(Dispatchers.Main) {
                    openLinkType3(
                        expectedAccount ,
                        sourceVersion ,
                        sourceRoomId ,
                        matchLink
                    )
                }

            }
            "4" -> {
                val ruleType = matchLink.ruleType
                if (ruleType != "1") return

                if (!UserSession.isLoggedIn()) {
                    UserSession.showLogin("")
                    return
                }
                withContext(Dispatchers.Main) {
                    openLinkType4(
                        expectedAccount ,
                        sourceVersion ,
                        sourceRoomId ,
                        matchLink
                    )

                }
            }
            "5" -> {
                withContext(Dispatchers.Main) {
                    openLinkType5(
                        expectedAccount ,
                        sourceVersion ,
                        sourceRoomId ,
                        matchLink ,
                        topicUrl ,
                        supportFragmentManager
                    )
                }
            }
            "6" -> {
                val ruleType = matchLink.ruleType
                if (ruleType != "1") return

                if (!UserSession.isLoggedIn()) {
                    UserSession.showLogin("")
                    return
                }
                withContext(Dispatchers.Main) {
                    openLinkType6(
                        expectedAccount ,
                        sourceVersion ,
                        sourceRoomId ,
                        matchLink
                    )

                }
            }


        }
    } catch (e: CancellationException) {
        // 协程被取消时直接结束
        return
    } catch (e: Exception) {
        // Only the exception class name is logged, and the checks that follow keep a stale failure
        // from showing a toast.
        Logger.i(IntentUtils.TAG, "处理外部链接失败: ${e.javaClass.simpleName}")
        if (!isActive) return
        if (expectedAccount != IntentUtils.scanAccount()) return
        if (sourceRoomId != LiveRoomsSwitchUtils.zbId) return
        if (UserSession.isDebug()) {
            ToastUtils.show("打开链接失败，请稍后重试")
        }
    }

}
