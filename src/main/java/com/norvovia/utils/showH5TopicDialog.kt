/*
 * Shows an H5TopicInDialog built from the bean's linkAttr, with the bean's link and zbId copied
 * into it. It does this only while the coroutine is active and the account, request version and
 * room id still match. Unlike the open helpers, it saves nothing first.
 */
package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.showH5TopicDialog(
    expectedAccount: Triple<String, String, Boolean>,
    sourceVersion: Long,
    sourceRoomId: String,
    bean: AppMatchLinkBean,
    topicUrl: String,
    fragmentManager: FragmentManager
) {
    // Skip if the account or the live room changed since this request started
    if (!isActive || expectedAccount != IntentUtils.scanAccount()) return
    if (sourceVersion != LiveRoomsSwitchUtils.requestVersion || sourceRoomId != LiveRoomsSwitchUtils.getZBId()) return

    val dialogAttr = bean.linkAttr ?: return
    // linkAttr is changed in place, so the bean's own linkAttr object carries these values too.
    dialogAttr.liveUrl = bean.link
    dialogAttr.zbId = bean.zbId
    H5TopicInDialog.newInstance(dialogAttr, topicUrl, bean.zbId)
        .show(fragmentManager, "H5TopicInDialog")
}
