/*
 * Adds each activity when it is created and removes it when it is destroyed, so the list stays in
 * creation order. currentActivity returns the newest entry whether or not that activity is in
 * front.
 */
package app.share

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The activities that are alive, oldest first; the Application registers it. */
object ActivityStack : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    fun currentActivity(): Activity? = activities.lastOrNull()

    fun topActivity(): Activity? = currentActivity()

    /**
     * Newest matching instance.
     */
    fun <T : Activity> findActivity(cls: Class<T>): Activity? = activities.lastOrNull { cls.isInstance(it) }

    fun hasActivity(cls: Class<out Activity>): Boolean = activities.any { cls.isInstance(it) }

    /**
     * finish only asks the activity to close; each entry leaves the list later, in
     * onActivityDestroyed.
     */
    fun finishActivity(cls: Class<out Activity>) = activities.filter { cls.isInstance(it) }.forEach { it.finish() }

    /**
     * Iterates a copy, so changes to the list during the loop cannot disturb it.
     */
    fun finishAll() = activities.toList().forEach { it.finish() }

    fun exitApp() = finishAll()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
