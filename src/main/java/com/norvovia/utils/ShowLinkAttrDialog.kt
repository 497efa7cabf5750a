/*
 * Shows an H5TopicInDialog for the bean's linkAttr in the given fragment manager, tagged
 * "H5TopicInDialog". Nothing is shown if the scope is inactive, the scan account changed, or the
 * live room state has moved on.
 */
package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal fun CoroutineScope.showLinkAttrDialog(
    bean: AppMatchLinkBean,
    sourceRoomId: String,
    sourceVersion: Long,
    account: Triple<String, String, Boolean>,
    supportFragmentManager: FragmentManager,
    topicUrl: String,
) {
        if (!isActive) return
        if (account != IntentUtils.scanAccount()) return
        // If requestVersion has changed, the result is dropped even when the room id is the same.
        if (sourceVersion != LiveRoomsSwitchUtils.requestVersion || sourceRoomId != LiveRoomsSwitchUtils.getZBId()) {
            return
        }
        // A null linkAttr shows nothing, and bean.zbId, not sourceRoomId, is passed to the dialog.
        bean.linkAttr?.let { linkAttr ->
            H5TopicInDialog
                .newInstance(linkAttr, topicUrl, bean.zbId)
                .show(supportFragmentManager, "H5TopicInDialog")
        }
    }
