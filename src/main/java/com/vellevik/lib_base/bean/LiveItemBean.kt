package com.vellevik.lib_base.bean

/** A room in the visited-rooms history. */
data class LiveItemBean(
    val id: String? = null,
    val faceImgUrl: String? = null,
    val name: String? = null,
    val logoImg: String? = null,
)
