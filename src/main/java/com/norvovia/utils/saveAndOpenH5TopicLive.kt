/*
 * Saves the link bean, then opens bean.link through IntentUtils.startH5TopicLiveActivity with no
 * agent credential. It stops quietly if the coroutine is cancelled or the account, request version
 * or room id has changed.
 */
package com.norvovia.utils

import app.share.ActivityStack
import com.norvovia.bean.AppMatchLinkBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.saveAndOpenH5TopicLive(
    expectedAccount: Triple<String, String, Boolean>,
    sourceVersion: Long,
    sourceRoomId: String,
    bean: AppMatchLinkBean
) {
    if (!isActive) return
    // Skip if the account or the live room changed since this request started
    if (expectedAccount != IntentUtils.scanAccount()) return
    if (sourceVersion != LiveRoomsSwitchUtils.requestVersion || sourceRoomId != LiveRoomsSwitchUtils.getZBId()) return

    IntentUtils.saveZbId(bean, expectedAccount, sourceRoomId, sourceVersion) ?: return
    if (!isActive) return

    // A bean without a link has still been saved; only the navigation is skipped.
    val topicUrl = bean.link ?: return
    IntentUtils.startH5TopicLiveActivity(ActivityStack.currentActivity() ?: return, topicUrl)
}
