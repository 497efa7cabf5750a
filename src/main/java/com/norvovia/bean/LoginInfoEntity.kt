package com.norvovia.bean

import com.vellevik.lib_base.bean.CookieBean
import java.io.Serializable

/** A WeChat login: the account, its token, and whether it is new (it then binds a phone first). */
data class LoginInfoEntity(
    val id: String? = null,
    val authorization: String? = null,
    val encryId: String? = null,
    val unionid: String? = null,
    val newUser: Boolean? = null,
    val nickname: String? = null,
) : Serializable {
    fun toCookieBean(): CookieBean = CookieBean(id = id, authorization = authorization, encryId = encryId, unionid = unionid, nickname = nickname)
}
