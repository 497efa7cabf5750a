package com.norvovia.utils

import app.share.Logger
import app.share.UserSession

/**
 * Start-up work that must wait for the user's privacy consent: it runs once, from
 * [onPrivacyAgreed] (the consent dialog) or from the Application when consent was given earlier.
 */
object AppInitUtils {
    private val afterConsent = mutableListOf<() -> Unit>()
    private var initialized = false

    /** The Umeng channel; this build has none. */
    fun getUMChannelName(): String = ""

    /** Work that needs consent; it runs at once when consent is already given. */
    fun runAfterConsent(task: () -> Unit) {
        if (initialized) task() else afterConsent += task
    }

    fun initIfAgreed() {
        if (UserSession.isGuideFinished()) onPrivacyAgreed()
    }

    fun onPrivacyAgreed() {
        if (initialized) return
        initialized = true
        Logger.i("AppInitUtils", "privacy agreed, starting deferred SDKs")
        afterConsent.toList().also { afterConsent.clear() }.forEach { it() }
    }
}
