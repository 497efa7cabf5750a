package com.norvovia.viewmodel

/** The mine page's one-off effects: pages to open and messages to show. */
sealed class HomeApi {
    data class OpenOrderUrl(val url: String) : HomeApi()
    data class OpenTopic(val url: String) : HomeApi()
    data class OpenLiveTopic(val url: String) : HomeApi()
    data class OpenAgent(val agentId: String, val source: String?) : HomeApi()
    data class OpenList(val type: String) : HomeApi()
    object Scan : HomeApi()
    data class ShowToast(val message: String) : HomeApi()
}
