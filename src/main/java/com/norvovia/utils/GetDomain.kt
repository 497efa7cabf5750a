/*
 * Requests a domain string from ApiService, sending the id under the "zbId" key. An empty id or a
 * failed response yields null, and loadDomain only delegates.
 */
package com.norvovia.utils

import app.home.ApiService
import java.util.HashMap

suspend fun getDomain(zbId: String): String? {
    if (zbId.isEmpty()) {
        return null
    }
    val hashMap = HashMap<String, String>()
    hashMap["zbId"] = zbId
    val response = ApiService.getDomain( hashMap)
    if (response.isSuccess) {
        return response.dataBean
    } else {
        return null
    }
}

suspend fun loadDomain(shopId: String): String? = getDomain(shopId)
