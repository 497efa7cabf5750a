/*
 * Fetches a page of history topics for the current room, sending the string saved under vz_encryid
 * (empty if absent) and a demo flag for demo sessions. It emits results to historyTopicsStateFlow
 * or the error text to keywordFlow.
 */
package com.norvovia.viewmodel

import com.norvovia.utils.LiveRoomsSwitchUtils
import app.home.ApiService
import app.share.ToastUtils
import app.share.SpUtils
import app.share.UserSession

internal suspend fun loadTopicHistory(
    pageIndex: Int,
    pageSize: Int,
    model: HomeViewModel,
) {
    val param = hashMapOf<String, String>()
    param["pageindex"] = pageIndex.toString()
    param["pagesize"] = pageSize.toString()
    param["cookieVal"] = SpUtils.getString("vz_encryid", "")
    LiveRoomsSwitchUtils.getZBId()?.let {
        param["zbid"] = it
    }
    if (UserSession.isDemo()) {
        param["isDemo"] = "1"
    }
    val response = ApiService.getHistoryTopics(param)
    // Only the first page ends loading; later pages leave the loading state as it is.
    if (pageIndex == 1) {
        model.finishLoading()
    }
    if (response.isSuccess) {
        model.historyTopicsStateFlow.emit(response.dataObj ?: emptyList())
    } else {
        // A null message falls back to a fixed text for keywordFlow, while the toast receives the
        // raw msg.
        model.keywordFlow.emit(response.msg ?: "接口异常")
        ToastUtils.showMessage(response.msg)
    }
}

internal suspend fun loadTopicHistoryCoroutine(pageIndex: Int, pageSize: Int, model: HomeViewModel) =
    loadTopicHistory(pageIndex, pageSize, model)
