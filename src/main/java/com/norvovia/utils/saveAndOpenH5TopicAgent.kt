/*
 * Saves the link bean through IntentUtils.saveZbId, then opens bean.link in the agent activity
 * with UserSession.agentId(). It quietly returns at any step where the coroutine is cancelled or
 * the request has gone stale.
 */
package com.norvovia.utils

import app.share.UserSession
import app.share.ActivityStack
import com.norvovia.bean.AppMatchLinkBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.saveAndOpenH5TopicAgent(
    expectedAccount: Triple<String, String, Boolean>,
    sourceVersion: Long,
    sourceRoomId: String,
    bean: AppMatchLinkBean
) {
    if (!isActive) return
    // Skip if the account or the live room changed since this request started
    if (expectedAccount != IntentUtils.scanAccount()) return
    if (sourceVersion != LiveRoomsSwitchUtils.requestVersion || sourceRoomId != LiveRoomsSwitchUtils.getZBId()) return

    // A null result from saving ends the flow before anything is opened.
    IntentUtils.saveZbId(bean, expectedAccount, sourceRoomId, sourceVersion) ?: return
    // Cancellation is checked again after saving, before any screen is started.
    if (!isActive) return

    val topicUrl = bean.link ?: return
    IntentUtils.startAgentActivity(
        ActivityStack.currentActivity() ?: return,
        topicUrl,
        UserSession.agentId()
    )
}
