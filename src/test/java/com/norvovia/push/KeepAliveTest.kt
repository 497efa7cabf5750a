/*
 * Starting H5TopicLiveActivity on a topic URL starts LiveKeepAliveService. Once created and given
 * a start command, the service runs in the foreground with a low-importance channel and a
 * notification whose tap goes back to the topic page. Destroying the activity asks for the service
 * to stop. Robolectric only records the start request, so the test builds the service by hand from
 * that intent.
 */
package com.norvovia.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import appcontext.AppContextHolder
import com.norvovia.service.LiveKeepAliveService
import com.norvovia.ui.web.H5TopicLiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The keep-alive service runs while a live topic is watched, with its notification. */
@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    @Test
    fun serviceRunsWhileTheTopicIsWatched() {
        val context = AppContextHolder.getContext()
        val app = shadowOf(AppContextHolder.getApplication())
        val topic = Robolectric.buildActivity(
            H5TopicLiveActivity::class.java,
            Intent(context, H5TopicLiveActivity::class.java).putExtra(H5TopicLiveActivity.EXTRA_URL, "https://shop-a.main-host.example/live/m/topic?tid=1"),
        ).setup()

        val started = app.nextStartedService
        assertEquals(LiveKeepAliveService::class.java.name, started.component?.className)
        // startCommand(0, 1) passes no flags and start id 1.
        val service = Robolectric.buildService(LiveKeepAliveService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals(LiveKeepAliveService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals("点击返回", shadowOf(notification).contentText)
        val channel = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotificationChannel(LiveKeepAliveService.CHANNEL_ID)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        // the notification goes back to the topic page
        val back = shadowOf(notification.contentIntent).savedIntent
        assertEquals(H5TopicLiveActivity::class.java.name, back.component?.className)
        // FLAG_ACTIVITY_SINGLE_TOP lets the tap reuse a topic page already on top instead of
        // stacking a new one.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)

        topic.pause().stop().destroy()
        // nextStoppedService records stopService calls, so this shows that the activity's teardown
        // asked for the stop.
        assertEquals(LiveKeepAliveService::class.java.name, app.nextStoppedService.component?.className)
    }
}
