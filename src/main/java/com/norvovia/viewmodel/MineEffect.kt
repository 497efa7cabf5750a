package com.norvovia.viewmodel

/** The mine page's one-off effects: pages to open and messages to show. */
sealed class MineEffect {
    data class OpenOrderUrl(val url: String) : MineEffect()
    data class OpenTopic(val url: String) : MineEffect()
    data class OpenLiveTopic(val url: String) : MineEffect()
    data class OpenAgent(val agentId: String, val source: String?) : MineEffect()
    data class OpenList(val type: String) : MineEffect()
    object Scan : MineEffect()
    data class ShowToast(val message: String) : MineEffect()
}
