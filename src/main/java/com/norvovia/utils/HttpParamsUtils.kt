package com.norvovia.utils

import app.share.UserSession

/** Adds the parameters every API call carries to a call's own ones. */
object HttpParamsUtils {
    fun getHttpParams(params: HashMap<String, String>): HashMap<String, String> =
        getGeneralParams(params).apply {
            putIfAbsent("timestamp", System.currentTimeMillis().toString())
        }

    fun getGeneralParams(params: HashMap<String, String>): HashMap<String, String> =
        HashMap(params).apply {
            putIfAbsent("uid", UserSession.getUserId())
        }
}
