package com.norvovia.viewmodel

import androidx.lifecycle.lifecycleScope
import com.norvovia.R
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.ShareTokenLinkUtils
import com.norvovia.utils.TeenModeManager
import app.home.ApiService
import app.wxlogin.MessageDialog
import app.share.JsonUtils
import common.ToastUtils
import app.share.UserSession
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

        /**
         * Sends a scanned link to the server for matching, then routes it by linkType. Each route
         * except the cross-room dialogs is gated by checkMatchLink.
         */
        fun onScanQrcode(link: String? = "") {
            // Null, empty or whitespace-only links return before any request, so onScanFinished is
            // not called for them.
            if (link.isNullOrBlank()) return

            // The room id is captured up front so the post-response check can tell whether the
            // user moved to another live room during the request.
            val zbId = LiveRoomsSwitchUtils.getZBId()

            currentUserHelper()?.let { user ->
                val activity = activityRef.get() ?: return
                val region = getLocation()
                val fragment = fragmentRef.get()
                // Snapshot taken before the request; if a switch or a newer request bumps this
                // counter while the call is in flight, the check after the response drops the
                // result.
                val requestVersion = LiveRoomsSwitchUtils.requestVersion

                activity.lifecycleScope.launch {
                    try {
                        val params: HashMap<String, String> = hashMapOf(
                            "zbid" to zbId,
                            "link" to ShareTokenLinkUtils.format(link),
                            "region" to region
                        )
                        // The coroutine suspends here, so the user, the activity and the room can
                        // all change before the response arrives.
                        val response = ApiService.postMatchLink(params)

                        // 再次校验状态，防止网络请求期间用户退出了 Activity 或切换了直播间
                        if (!isActive || activity.isFinishing || activity.isDestroyed ||
                            user != currentUserHelper() || zbId != LiveRoomsSwitchUtils.getZBId() || requestVersion != LiveRoomsSwitchUtils.requestVersion) {
                            // A stale result is dropped without any toast or navigation; the
                            // finally block still calls onScanFinished.
                            return@launch
                        }

                        // Logging is isolated so a failure while serialising or uploading never
                        // blocks routing of the scan result.
                        try {
                            LogUploadInfoUtils.uploadInfo(
                                7007, "0", 0L, "&event=onAppMatchLink扫码&" +
                                        "json=${JsonUtils.toJson(response)}&" +
                                        "url=$link"
                            )
                        } catch (e: Exception) {
                        }

                        if (response.isSuccess) {
                            val bean: AppMatchLinkBean? = response.dataObj
                            if (bean == null) {
                                // A success response without data ends the scan with a toast.
                                ToastUtils.show("dataObj为null")
                                return@launch
                            }

                            // A missing link becomes an empty string, so the routes below always
                            // get a non-null value.
                            val finalLink = bean.link ?: ""
                            when (bean.linkType) {
                                "0" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        IntentUtils.startH5TopicLiveActivity(
                                            activity,
                                            finalLink,
                                            LiveRoomsSwitchUtils.isNativeHome()
                                        )
                                    }
                                }

                                "1" -> {
                                    // In teen mode, type "1" links are refused before any match
                                    // check or navigation.
                                    if (TeenModeManager.isTopicShow()) {
                                        ToastUtils.show("当前处于青少年模式下，请勿查看敏感内容")
                                    } else {
                                        if (checkMatchLink(
                                                bean,
                                                user,
                                                activity,
                                                zbId,
                                                requestVersion
                                            )
                                        ) {
                                            IntentUtils.startH5TopicLiveActivity(
                                                activity,
                                                finalLink,
                                                LiveRoomsSwitchUtils.isNativeHome()
                                            )
                                        }
                                    }
                                }

                                "2" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        var suffix =
                                            if (finalLink.contains("?")) "&uid=" + UserSession.uid else "?uid=" + UserSession.uid
                                        IntentUtils.startAgentActivity(
                                            activity,
                                            finalLink + suffix, UserSession.uid
                                        )
                                    }
                                }

                                "3" -> {
                                    val attr = bean.linkAttr
                                    // 拦截：跨直播间
                                    if (attr?.isDifferentZb == "1") {
                                        MessageDialog.showStyledDialog(
                                            activity,
                                            "识别到 ${attr.zbName} 直播间代理码",
                                            "您扫描的二维码属于 ${attr.zbName} 直播间，继续操作将为您绑定改代理并切换至该直播间。",
                                            "绑定并跳转",
                                            "取消",
                                            R.color.checkout_confirm_bg_color,
                                            R.color.checkout_cancel_bg_color,
                                            onConfirm = {
                                                activity.lifecycleScope.launch {
                                                    // This runs in a new coroutine only after the user
                                                    // confirms, outside this try/finally, so
                                                    // onScanFinished has already run by then and
                                                    // exceptions here are not caught by the handlers
                                                    // below.
                                                    ResolveMatchLink(
                                                        bean,
                                                        user,
                                                        activity,
                                                        zbId,
                                                        requestVersion,
                                                        fragment,
                                                        finalLink
                                                    )
                                                }
                                            },
                                            onCancel = {})
                                        // Returns without waiting for the dialog; a cross-room
                                        // code is never bound or opened here, only through the
                                        // confirm callback.
                                        return@launch
                                    }

                                    // A null result ends the scan silently; nothing is bound.
                                    val resolvedLiveRoomId = resolveLiveRoomId(
                                        bean,
                                        user,
                                        activity,
                                        zbId,
                                        requestVersion
                                    ) ?: return@launch

                                    bindRoomSuspend(
                                        fragment,
                                        activity,
                                        finalLink,
                                        resolvedLiveRoomId,
                                        zbId,
                                        user
                                    )
                                }

                                "4" -> {
                                    val attr = bean.linkAttr
                                    // 拦截：跨直播间
                                    if (attr?.isDifferentZb == "1") {
                                        MessageDialog.showStyledDialog(
                                            activity,
                                            "识别到 ${attr.zbName} 直播间代理码",
                                            "您扫描的二维码属于 ${attr.zbName} 直播间，继续操作将为您绑定改代理并切换至该直播间。",
                                            "绑定并跳转",
                                            "取消",
                                            R.color.checkout_confirm_bg_color,
                                            R.color.checkout_cancel_bg_color,
                                            onConfirm = {
                                                activity.lifecycleScope.launch {
                                                    // Same deferral as type "3": the coroutine is
                                                    // started from the confirm callback after this scan
                                                    // has already finished.
                                                    OpenMatchLink(
                                                        bean,
                                                        user,
                                                        activity,
                                                        zbId,
                                                        requestVersion,
                                                        finalLink
                                                    )
                                                }
                                            },
                                            onCancel = {})
                                        // Stops here while the dialog is still showing; cancelling
                                        // it does nothing.
                                        return@launch
                                    }

                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        IntentUtils.startAgentActivity(
                                            activity,
                                            finalLink, UserSession.uid
                                        )
                                    }
                                }

                                "5" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        IntentUtils.startH5TopicLiveActivity(
                                            activity,
                                            finalLink,
                                            LiveRoomsSwitchUtils.isNativeHome()
                                        )
                                    }
                                }

                                "6" -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        // Unlike types "2" and "4", this branch passes the session
                                        // token instead of the uid.
                                        IntentUtils.startAgentActivity(
                                            activity,
                                            finalLink, UserSession.token
                                        )
                                    }
                                }

                                else -> {
                                    if (checkMatchLink(
                                            bean,
                                            user,
                                            activity,
                                            zbId,
                                            requestVersion
                                        )
                                    ) {
                                        // Unlike the numbered branches, this call omits the
                                        // isNativeHome argument.
                                        IntentUtils.startH5TopicLiveActivity(
                                            activity,
                                            finalLink
                                        )
                                    }
                                }
                            }
                        } else {
                            // Uses the server message when present and a generic message
                            // otherwise.
                            response.msg?.let { ToastUtils.show(it) } ?: ToastUtils.show("接口异常")
                        }
                    } catch (e: CancellationException) {
                        // 协程被取消时不做提示
                    } catch (e: Exception) {
                        // 捕获其他网络或数据解析异常，进行安全提示
                        if (isActive && user == currentUserHelper() && !activity.isFinishing && !activity.isDestroyed && zbId == LiveRoomsSwitchUtils.getZBId()) {
                            // The error toast is shown only if the coroutine is active, the same
                            // user is signed in, the activity is alive and the room has not
                            // changed.
                            ToastUtils.show("网络异常，请稍后重试")
                        }
                    } finally {
                        // Runs on every exit after the coroutine starts, including stale results,
                        // errors, cancellation and the dialog paths.
                        onScanFinished()
                    }
                }
            }
        }
