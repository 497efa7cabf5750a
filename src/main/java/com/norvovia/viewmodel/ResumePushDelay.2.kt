package com.norvovia.viewmodel

import cn.jpush.android.api.JPushInterface
import ld.AppContextHolder
import nh.delay

class ResumePushDelay{
    suspend operator fun invoke(){
        // Push resumes only after a 500 ms pause.
        delay(500L)
        JPushInterface.resumePush(AppContextHolder.getContext())
    }
}
