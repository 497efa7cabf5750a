package com.norvovia

import android.app.Application
import app.share.ActivityStack
import appcontext.AppContextHolder

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        registerActivityLifecycleCallbacks(ActivityStack)
    }
}
