/*
 * Saves the room id from a link match, then passes the bean's link and that id to
 * IntentUtils.invokeScanAppCode. Each step runs only while the scope is active and the caller's
 * account, request version and room id are still current.
 */
package com.norvovia.utils

import com.norvovia.bean.AppMatchLinkBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.saveAndBindScanCode(
    bean: AppMatchLinkBean,
    sourceRoomId: String,
    sourceVersion: Long,
    account: Triple<String, String, Boolean>,
) {
        if (!isActive) return
        if (account != IntentUtils.scanAccount()) return
        if (sourceVersion != LiveRoomsSwitchUtils.requestVersion || sourceRoomId != LiveRoomsSwitchUtils.getZBId()) {
            return
        }
        // A null id ends the flow.
        val zbId = IntentUtils.saveZbId(bean, account,sourceRoomId,sourceVersion)?: return
        if(!isActive) return
        bean.link?.let {
            IntentUtils.invokeScanAppCode(it,zbId,account)
        }
    }
