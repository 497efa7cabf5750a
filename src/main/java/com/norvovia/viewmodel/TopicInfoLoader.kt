/*
 * Resolves a topic URL into a live room and opens its H5 page, dropping the result whenever a
 * newer request has taken over. The single start call fetches topic info through ApiService and
 * compares this loader's constructor values with the shared state in HomeViewModel and
 * LiveRoomsSwitchUtils before switching rooms. After the switch it waits for the activity to be
 * resumed and checks the state again before launching. Every exit path ends with
 * viewModel.onTopicRequestFinished.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStateAtLeast
import app.home.ApiService
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.TeenModeManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class TopicInfoLoader(private val activity: FragmentActivity, private val viewModel: HomeViewModel, private val url: String, private val zbIdSnapshot: String?, private val roomMatcher: Triple<String, String, Boolean>, private val requestVersion: Long, private val retryCount: Int, private val zbId: String) {

    suspend fun start(coroutineScope: CoroutineScope) {
        try {
            val paramMap = hashMapOf<String, String>()
            paramMap.put("url", url)

            // In demo mode, a URL containing this marker is sent as a fixed demo title with isDemo
            // set to "1".
            if(UserSession.isDemoEnabled() && url.contains("905596")){
                paramMap.put("url", "示例机构的演示直播")
                paramMap["isDemo"] = "1"
            }

            val respInfo = ApiService.getTopicInfoByUrl(paramMap)

            // A cancelled scope or a replaced topicRequestKey drops the response without any
            // toast.
            if (coroutineScope.isActive && roomMatcher == viewModel.topicRequestKey) {
                if (zbId == LiveRoomsSwitchUtils.getZBId() && requestVersion == LiveRoomsSwitchUtils.requestVersion) {
                    if (respInfo.isSuccess()) {
                        val data = respInfo.getDataObj() ?: run {
                            ToastUtils.show("接口异常")
                            return
                        }

                        // A successful response goes on to open the room only when retryCount is
                        // 2; any other count returns silently here.
                        if (retryCount != 2) return


                        if (data.liveUrl == null) return
                        val liveUrl = data.liveUrl

                        // The room id falls back from the response zbId to zbIdSnapshot, then to
                        // the current id, then to "0"; for example, a blank response id, a null
                        // snapshot and a blank current id give "0".
                        var zbId2: String? = null
                        if (data.zbId.isNullOrBlank().not()){
                            zbId2 = data.zbId
                        }
                        if (zbId2 == null) {
                            zbId2 = zbIdSnapshot
                            if (zbId2.isNullOrBlank()) {
                                val tempZbId = LiveRoomsSwitchUtils.getZBId()

                                zbId2 = if (tempZbId.isBlank())
                                    "0"
                                else
                                    tempZbId

                            }
                        }

                        val roomInfo = LiveRoomsSwitchUtils.doSwitch(zbId2, requestVersion = requestVersion)
                        if (coroutineScope.isActive) {
                            if (roomInfo != null && roomMatcher == viewModel.topicRequestKey) {
                                val targetState = Lifecycle.State.RESUMED

                                // The block waits until the activity is resumed, and the state can
                                // change during that wait, so the conditions are checked again
                                // inside it.
                                activity.lifecycle.withStateAtLeast(targetState) {
                                    if (!activity.isFinishing) {
                                        // The current version must be exactly one above this
                                        // request's; request 7 accepts only 8, and the live room
                                        // flow must still hold the switched room.
                                        if (roomMatcher == viewModel.topicRequestKey &&
                                            LiveRoomsSwitchUtils.requestVersion == 1 + requestVersion &&
                                            roomInfo == LiveRoomsSwitchUtils.getMLiveRoomInfoFlow().value
                                        ) {
                                            if (TeenModeManager.isOpen()) {
                                                ToastUtils.show("当前处于青少年模式下，请勿查看敏感内容")
                                            } else {
                                                IntentUtils.startH5TopicLiveActivity(activity, liveUrl)
                                            }

                                            // Pending live data is cleared only when it belongs to
                                            // this URL.
                                            UserSession.let {
                                                if(it.getPendingLiveUrl() == url){
                                                    it.setPendingLiveUrl("")
                                                    it.setPendingLiveExtra("")
                                                }

                                            }

                                        }
                                    }
                                }


                                return

                            }
                        } else {
                            return
                        }
                        return
                    }
                    // A failed response shows the server message, or a generic error when the
                    // message is null.
                    respInfo.getMsg()?.let { ToastUtils.show(it) } ?: ToastUtils.show("接口异常")
                }
            }

        }
        catch (e: CancellationException) {
            // a cancelled request ends silently
        }
        catch (e: Exception) {
            // Other errors show a toast only while this request is still current for the same room
            // id.
            if (roomMatcher == viewModel.topicRequestKey && zbId == LiveRoomsSwitchUtils.getZBId())
                ToastUtils.show("打开直播间失败，请稍后重试")
        } finally {
            // This runs on every exit, including the early returns and cancellation.
            viewModel.onTopicRequestFinished()
        }
    }
}
