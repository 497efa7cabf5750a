package com.norvovia.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.norvovia.bean.AppMatchLinkBean

internal class ResolveMatchLink(
    private val model: BaseWebViewViewModel,
    private val bean: AppMatchLinkBean,
    private val label: Triple<String, String, Boolean>,
    private val activity: FragmentActivity,
    private val url: String,
    private val liveId: Long,
    private val fragment: Fragment,
    private val linkTag: String,
) {
    suspend fun run() {
        // A null link means no room was resolved, so binding is skipped.
        val link = resolveLiveRoomIdHelper(model, bean, label, activity, url, liveId) ?: return
        bindRoomSuspendHelper(model, fragment, activity, linkTag, link, url, label)
    }
}
