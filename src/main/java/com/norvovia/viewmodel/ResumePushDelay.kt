package com.norvovia.viewmodel

import app.common.AppContextHolder
import cn.jpush.android.api.JPushInterface
import kotlinx.coroutines.delay

/**
 * 延迟 500 毫秒后恢复推送
 */
suspend fun BaseWebViewViewModel.resumePushDelay() {
    // If the coroutine is cancelled during this wait, push is not resumed.
    delay(500)
    JPushInterface.resumePush(AppContextHolder.context)
}
