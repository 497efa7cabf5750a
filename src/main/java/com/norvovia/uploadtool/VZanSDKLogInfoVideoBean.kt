/*
 * Holds video details (width, height, codec, state) plus messages and URLs for a log report, with
 * defaults for every field.
 */
package com.norvovia.uploadtool

data class VZanSDKLogInfoVideoBean(
    val width: Int? = 0, //视频宽
    val height: Int? = 0, //视频高
    val stateStr: String? = "",
    val statusInt: Int? = 0,
    val vCodec: String? = "", //视频编码的原始名
    val msg: String? = null,
    val msg1: String? = null,
    val msg2: String? = null,
    var url: List<String>? = ArrayList(),
)
