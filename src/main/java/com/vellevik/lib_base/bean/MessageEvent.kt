package com.vellevik.lib_base.bean

/** An EventBus event: a code naming what happened, and its data. */
class MessageEvent<T>(val code: Int, val data: T) {
    /** The data as text (a WeChat auth code, a link), or null when it is not text. */
    val content: String? get() = data as? String
}
