package com.norvovia.utils

import android.content.Context
import app.share.ToastUtils
import cn.jiguang.verifysdk.api.JVerificationInterface

/** The operator's one-tap login: asks for a login token and hands it on. */
object JiGuangLoginUtils {
    private const val CODE_TOKEN = 6000

    fun loginAuth(context: Context, onToken: (String) -> Unit) {
        JVerificationInterface.loginAuth(context, false) { code, content, _ ->
            if (code == CODE_TOKEN) onToken(content) else ToastUtils.show(content)
        }
    }

    fun hideLoadingView() = JVerificationInterface.dismissLoginAuthActivity()
}
