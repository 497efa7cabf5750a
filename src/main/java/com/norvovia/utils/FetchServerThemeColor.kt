package com.norvovia.utils

import app.home.HomeManager
import com.norvovia.bean.AttrValBean
import app.share.JsonUtils
import com.google.gson.reflect.TypeToken

/** 拉取服务端主题色（851）；无结果或异常返回 null */
suspend fun fetchServerThemeColor(zbId: String): String? {
    if (zbId.isEmpty()) return null
    // Any failure in the request or in parsing gives null, so callers only ever get a colour or
    // null; a cancellation still cancels the caller.
    return try {
        val map = hashMapOf<String, Any>(
            "zbid" to zbId,
            "type" to "851",
        )
        val baseBean = HomeManager.getSiteAttributeValue(map)
        if (!baseBean.isSuccess()) return null
        val bean = baseBean.dataBean ?: return null
        if (bean.attrval.isNullOrEmpty()) return null
        // A malformed attrval is logged here and leads to a null colour.
        val valBean = try {
            JsonUtils.getGson().fromJson(bean.attrval, object : TypeToken<AttrValBean>() {}.type) as AttrValBean
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        valBean?.color
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }
}
