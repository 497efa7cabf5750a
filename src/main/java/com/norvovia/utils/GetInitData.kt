package com.norvovia.utils

import app.home.ApiService
import com.norvovia.bean.InitDataBean

/** Looks up a room's domain on the backend; throws when the backend has none for it. */
suspend fun getInitData(zbId: String, context: CostContext?, tag: String): InitDataBean {
    val response = ApiService.getInitData(hashMapOf("zbid" to zbId))
    return response.dataBean?.takeIf { response.isSuccess() }
        ?: throw IllegalStateException("$tag getInitData($zbId): ${response.msg}")
}
