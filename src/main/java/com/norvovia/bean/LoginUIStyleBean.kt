package com.norvovia.bean

/** The login screen's style: WeChat and phone, or the operator's one-tap login. */
enum class LoginUIStyleBean {
    WeChatStyle,
    JIGUANGStyle,
}
