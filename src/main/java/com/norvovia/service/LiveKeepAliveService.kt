/*
 * Runs a foreground service that keeps live viewing alive in the background, showing a silent
 * ongoing notification whose tap returns to a chosen activity. ServiceController.start puts that
 * activity's class name in the intent and calls startForegroundService. onCreate creates the
 * low-importance channel, and onStartCommand builds the notification and promotes the service,
 * using the media-playback type on Q and later. stop() ends the service, and onDestroy removes the
 * notification.
 */
package com.norvovia.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import app.share.Logger
import com.norvovia.R

/**
 * 直播后台保活前台服务。
 *
 * 通知点击回到启动时指定的页面。
 * 使用 [ServiceController.start] 启动、[ServiceController.stop] 停止。
 */
class LiveKeepAliveService : Service() {

    /**
     * Naming the companion lets callers write LiveKeepAliveService.start or
     * ServiceController.start.
     */
    companion object ServiceController {
        const val CHANNEL_ID = "channel_id_live_keepalive"
        /**
         * Reusing one id means a repeated start replaces the notification instead of adding a
         * second one.
         */
        const val NOTIFICATION_ID = 10086
        const val EXTRA_TARGET_ACTIVITY = "extra_target_activity"
        const val TAG = "LiveKeepAliveService"


        /** 启动保活前台服务，通知点击后回到 [targetActivityClass]。 */
        fun start(context: Context, targetActivityClass: Class<*>) {
            try {
                val intent = Intent(context, LiveKeepAliveService::class.java)
                    .putExtra(EXTRA_TARGET_ACTIVITY, targetActivityClass.name)
                // A service started this way must call startForeground promptly, which
                // onStartCommand does; any exception here is only logged, so the caller gets no
                // failure signal.
                ContextCompat.startForegroundService(context, intent)
                Logger.info(TAG, "start >>> target: ${targetActivityClass.simpleName}")
            } catch (e: Exception) {
                Logger.info(TAG, "start failed: ${e.message}")
            }
        }

        /** 停止前台服务。 */
        fun stop(context: Context) {
            try {
                // Stopping leads to onDestroy, which removes the notification.
                context.stopService(Intent(context, LiveKeepAliveService::class.java))
                Logger.info(TAG, "stop")
            } catch (e: Exception) {
                Logger.info(TAG, "stop failed: ${e.message}")
            }
        }
    }

    /**
     * Binding is unsupported; the service is used only as a started service.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Creating the channel here ensures it exists before onStartCommand posts to CHANNEL_ID.
        createNotificationChannel()
    }

    override fun onDestroy() {
        // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        Logger.info(TAG, "onDestroy")
        super.onDestroy()
    }

    // 若系统回收本服务，不再自动重建
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or missing extra gives a null name, which produces a notification with no
        // tap action.
        val targetActivityName = intent?.getStringExtra(EXTRA_TARGET_ACTIVITY)
        val notification = buildNotification(targetActivityName)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(
                    this, NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            Logger.info(TAG, "startForeground failed: ${e.message}")
            // If promotion fails, the service stops itself instead of running without a
            // notification.
            stopSelf()
        }
        return START_NOT_STICKY
    }

    fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "直播观看",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "直播观看期间保持连接"
            setShowBadge(false)
            enableVibration(false)
            enableLights(false)
            // Clearing sound and vibration keeps the channel silent in addition to the low
            // importance.
            setSound(null, null)
        }
        // A null NotificationManager just skips channel creation.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     *  构建通知对象
     */
    fun buildNotification(targetActivityName: String?): Notification {
        val pendingIntent = buildTargetIntent(targetActivityName)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setContentText("点击返回")
            .setOngoing(true)       // 常驻通知，不能被滑走
            .setSilent(true)
            .apply {
                setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                // Priority is the setting that applies on devices older than notification
                // channels.
                setPriority(NotificationCompat.PRIORITY_LOW)
            }

        // Without a PendingIntent, tapping the notification does nothing.
        if (pendingIntent != null) builder.setContentIntent(pendingIntent)
        return builder.build()
    }


    /**
     * 点击前台服务通知后的操作，由外部配置
     */
    fun buildTargetIntent(targetActivityClass: String?): PendingIntent? {
        // 点击通知回到目标页面，复用已存在的实例
        val activityClass = targetActivityClass?.let {
            try {
                // The class is resolved by name from the start intent; an unknown name logs and
                // yields null.
                Class.forName(it)
            } catch (e: ClassNotFoundException) {
                Logger.info(TAG, "target activity not found: $it")
                null
            }
        }

        if (activityClass == null)
            return null

        val openIntent = Intent(this, activityClass).apply {
            // If the target already exists in the task, CLEAR_TOP with SINGLE_TOP removes
            // activities above it and delivers the intent to that instance instead of creating a
            // new one.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // With request code 0, UPDATE_CURRENT refreshes a matching existing PendingIntent;
        // FLAG_IMMUTABLE is required on Android 12 and later.
        val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(this, 0, openIntent, piFlags)
    }
}
