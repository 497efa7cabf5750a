package com.norvovia.uploadtool

/** Where log events go, as the sink configuration answers; [expireTime] in epoch ms, 0 for none. */
data class SinkConfigInfoUrlBean(
    val ywSinkUrl: String? = null,
    val ywSinkMd5: String? = null,
    val expireTime: Long? = 0,
) {
    fun isExpired(): Boolean = (expireTime ?: 0) in 1 until System.currentTimeMillis()
}
