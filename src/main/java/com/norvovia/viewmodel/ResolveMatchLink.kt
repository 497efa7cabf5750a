/*
 * Resolves a live room id through resolveLiveRoomIdHelper, then hands it to bindRoomSuspendHelper
 * with the original zbId, the link and originUser. Binding therefore starts only once resolution
 * has finished.
 */
package com.norvovia.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.norvovia.bean.AppMatchLinkBean

internal class ResolveMatchLink(
    private val model: BaseWebViewViewModel,
    private val bean: AppMatchLinkBean,
    private val originUser: Triple<String, String, Boolean>,
    private val activity: FragmentActivity,
    private val zbId: String,
    private val requestVersion: Long,
    private val fragment: Fragment,
    private val link: String,
) {
    suspend fun run() {
        // A null resolvedZbId means no room was resolved, so binding is skipped.
        val resolvedZbId = resolveLiveRoomIdHelper(model, bean, originUser, activity, zbId, requestVersion) ?: return
        bindRoomSuspendHelper(model, fragment, activity, link, resolvedZbId, zbId, originUser)
    }
}
