package com.norvovia.bean

/** The user a WeChat sign-in returns. */
data class UserBean(
    val id: String? = null,
    val nickname: String? = null,
    val authorization: String? = null,
    val needChangeUserInfo: Boolean? = null,
)
