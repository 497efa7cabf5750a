package com.vellevik.lib_base.bean

/** The signed-in account a login returns. */
data class CookieBean(
    val id: String? = null,
    val authorization: String? = null,
    val encryId: String? = null,
    var unionid: String? = null,
    val allowMultiAccount: Boolean? = null,
    val nickname: String? = null,
)
