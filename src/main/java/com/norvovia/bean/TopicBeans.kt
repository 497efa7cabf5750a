package com.norvovia.bean

/** One attribute of a topic, e.g. type 1332 = record protection ("1" on). */
data class TopicAttrBean(val attrVal: String? = null)

/** The topic a live page plays. */
data class AppPlayerTopicInfoBean(val topicId: String? = null, val title: String? = null, val liveUrl: String? = null)
