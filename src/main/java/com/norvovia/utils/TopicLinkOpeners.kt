package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

// What a matched link opens, by linkType (the names openMatchedLink calls them by).

/** 0: switch to the link's room, then the live topic page. */
internal suspend fun CoroutineScope.openLinkType0(account: Triple<String, String, Boolean>, version: Long, roomId: String, bean: AppMatchLinkBean) =
    saveAndOpenH5TopicLive(account, version, roomId, bean)

/** 1: the topic dialog with the link as its live URL. */
internal suspend fun CoroutineScope.openLinkType1(account: Triple<String, String, Boolean>, version: Long, roomId: String, bean: AppMatchLinkBean, topicUrl: String, fm: FragmentManager) =
    showH5TopicDialog(account, version, roomId, bean, topicUrl, fm)

/** 2: the topic dialog of the link's attributes (its "enter" opens the agent page). */
internal fun CoroutineScope.openLinkType2(account: Triple<String, String, Boolean>, version: Long, roomId: String, bean: AppMatchLinkBean, topicUrl: String, fm: FragmentManager) =
    showLinkAttrDialog(bean, roomId, version, account, fm, topicUrl)

/** 3: switch to the link's room and bind the agent code. */
internal suspend fun CoroutineScope.openLinkType3(account: Triple<String, String, Boolean>, version: Long, roomId: String, bean: AppMatchLinkBean) =
    saveAndBindScanCode(bean, roomId, version, account)

/** 4: switch, then the agent page with the agent id. */
internal suspend fun CoroutineScope.openLinkType4(account: Triple<String, String, Boolean>, version: Long, roomId: String, bean: AppMatchLinkBean) =
    saveAndOpenH5TopicAgent(account, version, roomId, bean)

/** 5: like 1. */
internal suspend fun CoroutineScope.openLinkType5(account: Triple<String, String, Boolean>, version: Long, roomId: String, bean: AppMatchLinkBean, topicUrl: String, fm: FragmentManager) =
    showH5TopicDialog(account, version, roomId, bean, topicUrl, fm)

/** 6: switch, then the agent page with the agent token. */
internal suspend fun CoroutineScope.openLinkType6(account: Triple<String, String, Boolean>, version: Long, roomId: String, bean: AppMatchLinkBean) =
    saveAndOpenH5TopicAgentAlt(account, version, roomId, bean)

/** The dialog picks its H5 or shell layout from the topic's url. */
internal fun openTopicDialog(bean: HistoryTopicBean, topicUrl: String, fm: FragmentManager) =
    H5TopicInDialog.newInstance(bean, topicUrl).show(fm, "H5TopicInDialog")

internal fun openLiveTopicDialog(bean: HistoryTopicBean, topicUrl: String, fm: FragmentManager) =
    H5TopicInDialog.newInstance(bean, topicUrl).show(fm, "H5TopicInDialog")

/** Opens what a pasted or shared link stands for: a topic page's dialog, or the matched link's target. */
class DialogManager private constructor() {

    companion object {
        private val instance = DialogManager()

        @JvmStatic
        fun getInstance(): DialogManager = instance
    }

    suspend fun showTopicDialog(topic: String, fragmentManager: FragmentManager) = coroutineScope {
        if (WebViewConfig.isTopicPageUrl(topic)) {
            openRecognizedTopic(topic, topic, fragmentManager)
        } else {
            openMatchedLink(
                LiveRoomsSwitchUtils.getZBId(), topic, topic, IntentUtils.scanAccount(),
                LiveRoomsSwitchUtils.getRequestVersion(), fragmentManager
            )
        }
    }
}
