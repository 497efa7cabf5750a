/*
 * A message-settings record, with one live-alert subscription entry per room.
 */
package com.vellevik.lib_base.bean

data class MsgSettingBean(
    var account: String? = null,
    var appid: String? = null,
    var liveStreamAlertEnable: String? = null,
    var liveSubscribe: MutableList<LiveSubscribeBean>? = null,
)
