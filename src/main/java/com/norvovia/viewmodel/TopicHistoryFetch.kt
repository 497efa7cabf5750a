/*
 * Fetches one page of topic viewing history and passes the outcome to the view model's flows. On
 * success the page, or an empty list when data is null, goes to historyTopicsFlow. On failure the
 * message goes to keywordFlow and a toast.
 */
package com.norvovia.viewmodel

import app.home.ApiService
import app.share.SpUtils
import app.share.ToastUtils
import app.share.UserSession

internal class TopicHistoryFetch(
    private val index: Int,
    private val count: Int,
    private val model: HomeViewModel,
) {
    suspend fun run() {
        val params = hashMapOf<String, String>()
        params["pageindex"] = index.toString()
        params["pagesize"] = count.toString()
        params["cookieVal"] = SpUtils.getString("vz_encryid", "")
        if (UserSession.isDemoMode()) {
            params["isDemo"] = "1"
        }
        val response = ApiService.getTopicViewingHistory(params)

        // Clearing happens only after the response arrives, even a failed one, so old history
        // stays visible until then.
        if (index == 1) {
            model.clearHistory()
        } // 第一页时先清空。

        if (response.isSuccess()) {
            response.dataObj?.let {
                model.historyTopicsFlow.emit(it)
            } ?: run {
                model.historyTopicsFlow.emit(emptyList())
            }
        } else {
            response.msg?.let {
                model.keywordFlow.emit(it)
            } ?: run {
                model.keywordFlow.emit("接口异常")
            }

            ToastUtils.show(response.msg)
        }
    }
} // 拉取话题观看历史并分发结果。

internal suspend fun topicHistoryFetch(index: Int, count: Int, model: HomeViewModel) =
    TopicHistoryFetch(index, count, model).run()
