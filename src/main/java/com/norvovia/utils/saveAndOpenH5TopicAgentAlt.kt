/*
 * Saves the link bean through IntentUtils.saveZbId, then opens bean.link in the agent activity
 * with UserSession.agentToken(). It quietly returns whenever the request has gone stale or the
 * coroutine is cancelled.
 */
package com.norvovia.utils

import app.share.UserSession
import app.share.ActivityStack
import com.norvovia.bean.AppMatchLinkBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.saveAndOpenH5TopicAgentAlt(
    expectedAccount: Triple<String, String, Boolean>,
    sourceVersion: Long,
    sourceRoomId: String,
    bean: AppMatchLinkBean
) {
    if (!isActive) return
    // Skip if the account or the live room changed since this request started
    if (expectedAccount != IntentUtils.scanAccount()) return
    // Both the request version and the room id must match, so a differing value on either one
    // drops this request.
    if (sourceVersion != LiveRoomsSwitchUtils.requestVersion || sourceRoomId != LiveRoomsSwitchUtils.getZBId()) return

    IntentUtils.saveZbId(bean, expectedAccount, sourceRoomId, sourceVersion) ?: return
    if (!isActive) return

    val topicUrl = bean.link ?: return
    // With no current activity nothing opens, even though the id has already been saved.
    IntentUtils.startAgentActivity(
        ActivityStack.currentActivity() ?: return,
        topicUrl,
        UserSession.agentToken()
    )
}
