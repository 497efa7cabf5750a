/*
 * Holds page state for a topic web view and asks whether record protection is on for the topic
 * named in pageUrl. pageUrl must be set before getLiveRecordProtectSetting runs, which then
 * publishes true or false on resultFlow.
 */
package com.norvovia.viewmodel

import androidx.lifecycle.viewModelScope
import com.vellevik.lib_base.base.BaseViewModel
import com.norvovia.bean.AppPlayerTopicInfoBean
import com.norvovia.bean.ApplyWindowInsetsBean
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.WebViewConfig
import app.home.ApiService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class H5TopicLiveViewModel : BaseViewModel() {

    companion object {
        const val TOPIC_TYPE: String = "1332"
    }

    var pageUrl: String? = ""
    val applyInsetsFlow: MutableSharedFlow<ApplyWindowInsetsBean> by lazy {
        MutableSharedFlow()
    }
    var recordProtect: Boolean? = true
    /**
     * A replay of one lets a collector that subscribes after the request finishes still receive
     * the latest result.
     */
    val resultFlow: MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow(replay = 1)
    }
    var enabled = true

    var topicId: String? = null
    var topicInfo: AppPlayerTopicInfoBean? = null

    fun getLiveRecordProtectSetting() {
        viewModelScope.launch {
            val pageTopicId = WebViewConfig.getTopicIdByPageUrl((pageUrl ?: ""))
            // Without a topic id nothing is emitted, so collectors keep the last replayed value or
            // get none.
            if (pageTopicId.isEmpty()) return@launch
            val topicAttr = ApiService.getTopicAttr(LiveRoomsSwitchUtils.getZBId(),pageTopicId, TOPIC_TYPE)
            val datas = topicAttr.dataBean
            // 任一属性值为 "1" 即视为开启
            val status =
                topicAttr.isSuccess() && (datas?.any { it.attrVal == "1" } == true)
            resultFlow.emit(status)
        }
    }
}
