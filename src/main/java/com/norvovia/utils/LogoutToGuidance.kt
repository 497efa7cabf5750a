/*
 * Starts the guidance activity, then asks the activity stack to finish GuidanceActivity instances.
 */
package com.norvovia.utils

import android.app.Activity
import app.share.ActivityStack
import com.norvovia.ui.login.GuidanceActivity

private suspend fun logoutToGuidance(activity: Activity) {
    IntentUtils.startGuidanceActivity(activity)
    ActivityStack.finishActivity(GuidanceActivity::class.java)
}
