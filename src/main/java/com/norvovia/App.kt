package com.norvovia

import android.app.Application
import android.content.Intent
import app.share.ActivityStack
import appcontext.AppContextHolder
import com.norvovia.utils.AppCrashUtils
import com.norvovia.utils.AppInitUtils
import com.tencent.tinker.lib.tinker.Tinker
import com.tencent.tinker.loader.shareutil.ShareConstants
import runtime.AppRuntime

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppRuntime.markStart()
        AppContextHolder.init(this)
        registerActivityLifecycleCallbacks(ActivityStack)
        AppInitUtils.runAfterConsent {
            // No patch is loaded at start (this is no TinkerApplication), but a bad patch can still be cleaned.
            if (!Tinker.isTinkerInstalled()) {
                Tinker.Builder(this).tinkerFlags(ShareConstants.TINKER_DISABLE).build().also { Tinker.create(it) }.install(Intent())
            }
            AppCrashUtils.init()
        }
        AppInitUtils.initIfAgreed()
    }
}
