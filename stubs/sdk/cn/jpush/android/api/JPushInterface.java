// Stand-in for JPush (cn.jpush.android.api.JPushInterface); the push service is not rebuilt. It keeps
// what the app sets (alias, tags, badge, stopped state, the opened notifications) so that the
// app's checks read it back; getAlias/getAllTags answer directly instead of through a receiver.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class JPushInterface {
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();
    private static int badge;
    private static boolean stopped;
    private static final List<String> opened = new ArrayList<>();

    private JPushInterface() {
    }

    public static synchronized void setAlias(Context context, int sequence, String value) {
        alias = value;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static synchronized String getAlias(Context context, int sequence) {
        return alias;
    }

    /**
     * Replaces the tags at once, with no checks on count or length and no result callback; JPush
     * applies tags on its server and reports the outcome to the app's receiver.
     */
    public static synchronized void setTags(Context context, int sequence, Set<String> value) {
        tags.clear();
        if (value != null) tags.addAll(value);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
    }

    public static synchronized Set<String> getAllTags(Context context, int sequence) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public static synchronized void setBadgeNumber(Context context, int number) {
        badge = number;
    }

    public static synchronized int getBadgeNumber(Context context) {
        return badge;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void reportNotificationOpened(Context context, String msgId, byte romType) {
        opened.add(msgId);
    }

    public static synchronized List<String> getOpenedNotifications(Context context) {
        return new ArrayList<>(opened);
    }
}
