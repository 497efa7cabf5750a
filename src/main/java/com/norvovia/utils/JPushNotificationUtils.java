package com.norvovia.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.vellevik.lib_base.bean.LiveSubscribeBean;
import com.vellevik.lib_base.bean.MsgSettingBean;

import java.util.LinkedHashSet;
import java.util.Set;

import app.share.UserSession;
import appcontext.AppContextHolder;
import cn.jpush.android.api.JPushInterface;

/**
 * Push tags from the saved message settings, and the push notification channel. Java, so that both
 * the field jPushChannelId and getJPushChannelId() read from Kotlin.
 */
public final class JPushNotificationUtils {
    public static final String jPushChannelId = "channel_id_live_msg";

    private JPushNotificationUtils() {
    }

    public static String getJPushChannelId() {
        return jPushChannelId;
    }

    public static void setTags() {
        setTags(true);
    }

    /**
     * With live alerts on, the tags are the rooms subscribed to ("1"), and stopped push is resumed
     * when [resume] says so; with alerts off the tags are cleared.
     */
    public static void setTags(boolean resume) {
        Context context = AppContextHolder.INSTANCE.getContext();
        MsgSettingBean setting = UserSession.INSTANCE.getMsgSetting();
        if (setting == null || !"1".equals(setting.getLiveStreamAlertEnable())) {
            JPushInterface.cleanTags(context, 1);
            return;
        }
        if (resume && JPushInterface.isPushStopped(context)) JPushInterface.resumePush(context);
        Set<String> tags = new LinkedHashSet<>();
        if (setting.getLiveSubscribe() != null) {
            for (LiveSubscribeBean item : setting.getLiveSubscribe()) {
                if ("1".equals(item.getSubscribeFlag()) && item.getZbId() != null) tags.add(item.getZbId());
            }
        }
        JPushInterface.setTags(context, 1, tags);
    }

    /** Notifications are allowed for the app and the push channel is not turned off. */
    public static boolean isChannelEnabled() {
        Context context = AppContextHolder.INSTANCE.getContext();
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(jPushChannelId);
        if (channel == null) {
            channel = new NotificationChannel(jPushChannelId, "直播消息", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /** Opens the system settings of the channel (the app's notification settings before O). */
    public static void openNewMsgSystemNotification(Activity activity, String channelId) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
