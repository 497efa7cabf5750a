/*
 * Fetches one page of twenty projects and ends the view model's loading state. It then emits the
 * records to recordsFlow, or on failure emits an empty list and shows the server message. The
 * Coroutine-suffixed function only forwards its arguments.
 */
package com.norvovia.viewmodel

import app.home.ApiService
import app.share.ToastUtils

internal suspend fun loadProjectList(
    pageIndex: String,
    categoryId: Int,
    provinceCode: Int,
    model: HomeViewModel,
) {
    val param = hashMapOf<String, String>()
    param["pageIndex"] = pageIndex
    param["pageSize"] = "20"
    // -100 leaves the filter out of the request
    if (categoryId != -100) {
        param["categoryId"] = categoryId.toString()
    }
    if (provinceCode != -100) {
        param["provinceCode"] = provinceCode.toString()
    }
    val response = ApiService.getProjectList(param)
    // Loading ends before the branch, so both success and failure clear it.
    model.finishLoading()
    if (response.isSuccess) {
        model.recordsFlow.emit(response.dataBean?.records ?: emptyList())
    } else {
        model.recordsFlow.emit(emptyList())
        ToastUtils.showMessage(response.msg)
    }
}

internal suspend fun loadProjectListCoroutine(pageIndex: String, categoryId: Int, provinceCode: Int, model: HomeViewModel) =
    loadProjectList(pageIndex, categoryId, provinceCode, model)
