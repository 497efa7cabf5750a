/*
 * Both forms wait 500 ms and then resume JPush with the context held by AppContextHolder.
 */
package com.norvovia.viewmodel

import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import kotlinx.coroutines.delay

/**
 * 延迟 500 毫秒后恢复推送
 */
suspend fun resumePushDelay() {
    delay(500)
    JPushInterface.resumePush(AppContextHolder.context)
}

class ResumePushDelay{
    suspend operator fun invoke(){
        delay(500L)
        JPushInterface.resumePush(AppContextHolder.getContext())
    }
}
