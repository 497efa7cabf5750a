/*
 * Shows the same guarded H5TopicInDialog as showLinkAttrDialog, but it is private to this file and
 * takes topicUrl before account.
 */
package com.norvovia.utils

import androidx.fragment.app.FragmentManager
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private fun CoroutineScope.showLinkAttrDialogAlt(
    bean: AppMatchLinkBean,
    sourceRoomId: String,
    sourceVersion: Long,
    topicUrl: String,
    account: Triple<String, String, Boolean>,
    supportFragmentManager: FragmentManager,
) {
        if (!isActive) return
        if (account != IntentUtils.scanAccount()) return
        // The version and room id must both still match the values captured by the caller;
        // otherwise the dialog is skipped.
        if (sourceVersion != LiveRoomsSwitchUtils.requestVersion || sourceRoomId != LiveRoomsSwitchUtils.getZBId()) {
            return
        }
        // A null linkAttr shows nothing, and the dialog gets bean.zbId, not sourceRoomId.
        bean.linkAttr?.let { linkAttr ->
            H5TopicInDialog
                .newInstance(linkAttr, topicUrl, bean.zbId)
                .show(supportFragmentManager, "H5TopicInDialog")
        }
    }
