package com.norvovia.utils

import app.home.ApiService
import com.norvovia.bean.InitDataBean

/** Looks up a room's domain on the backend; throws when the backend has none for it. */
suspend fun getInitData(vzid: String, context: CostContext?, tag: String): InitDataBean {
    val response = ApiService.getInitData(hashMapOf("zbid" to vzid))
    return response.dataBean?.takeIf { response.isSuccess() }
        ?: throw IllegalStateException("$tag getInitData($vzid): ${response.msg}")
}
