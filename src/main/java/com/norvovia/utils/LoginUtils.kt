package com.norvovia.utils

import app.home.ApiService
import app.share.UserSession
import com.norvovia.bean.AppBasicSettingBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The app's basic setting (login method, top-bar switches) from the server, kept in the session. */
object LoginUtils {
    private val setting = MutableStateFlow(UserSession.getAppBasicSetting())

    val appBasicSettingFlow: StateFlow<AppBasicSettingBean> get() = setting

    /** Fetches the setting; true when it asks for the one-tap (Jiguang) login. */
    suspend fun getAppBasicSettingApi(): Boolean {
        ApiService.getAppBasicSetting().dataObj?.let {
            UserSession.saveAppBasicSetting(it)
            setting.value = it
        }
        return UserSession.getAppBasicSetting().loginMethod == 2
    }
}
