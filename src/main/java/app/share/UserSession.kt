/*
 * Every getter reads the preferences file again on each call. An empty string stands for absent,
 * and most nullable getters turn it into null. Login state depends only on a nonempty
 * authorization token. After each account write, a session key built from user id, token and audit
 * flag is pushed into a StateFlow, so collectors see a change only when one of those three
 * differs. Changes made outside these writers need reload to reach the flow.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.edit
import appcontext.AppContextHolder
import com.norvovia.bean.AppBasicSettingBean
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.bean.UserBean
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.MsgSettingBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in account, the app's modes and the links waiting for a login, kept in one
 * SharedPreferences file. Account keys are wiped by [clear]; modes, consent and the retained flag
 * stay.
 */
object UserSession {
    private const val KEY_USER_ID = "user_id"
    private const val KEY_AUTHORIZATION = "authorization"
    private const val KEY_ENCRY_ID = "encry_id"
    private const val KEY_AGENT_ENCRY_ID = "agent_encry_id"
    private const val KEY_AGENT_ID = "agent_id"
    private const val KEY_AGENT_NAME = "agent_name"
    private const val KEY_AGENT_TOKEN = "agent_token"
    private const val KEY_UNIONID = "unionid"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_VIP = "vip"
    private const val KEY_MSG_SETTING = "msg_setting"
    private const val KEY_APP_BASIC_SETTING = "app_basic_setting"
    private const val KEY_JDT_JOINED = "jdt_joined"
    private const val KEY_ENCRY_ID_SYNCED = "encry_id_synced"
    private const val KEY_PENDING_H5_URL = "pending_h5_url"
    private const val KEY_PENDING_H5_ZBID = "pending_h5_zbid"
    private const val KEY_PENDING_TOPIC_URL = "pending_topic_url"
    private const val KEY_PENDING_TOPIC_ZBID = "pending_topic_zbid"
    /**
     * A prefix; each room gets its own key, so room "42" is stored under room_refresh_42.
     */
    private const val KEY_ROOM_REFRESH = "room_refresh_"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"
    private const val KEY_RETAINED = "retained_flag"
    private const val KEY_AUDIT = "audit_version"
    private const val KEY_DEBUG = "debug"
    private const val KEY_WEB_DEBUG = "web_debug"
    private const val KEY_WEB_TBS = "web_tbs"
    private const val KEY_FLAG = "flag_enabled"
    private const val KEY_PLATFORM_MODE = "platform_mode"
    private const val KEY_UPDATE_CHECK = "update_check"
    /**
     * The cookie name, not a preferences key; its value is the stored encry_id.
     */
    private const val COOKIE_KEY = "vz_encryid"

    /**
     * clear removes only these keys. Pending links, room refresh times, the app basic setting and
     * the mode flags survive a logout.
     */
    private val accountKeys = listOf(
        KEY_USER_ID, KEY_AUTHORIZATION, KEY_ENCRY_ID, KEY_AGENT_ENCRY_ID, KEY_AGENT_ID, KEY_AGENT_NAME,
        KEY_AGENT_TOKEN, KEY_UNIONID, KEY_NICKNAME, KEY_VIP, KEY_MSG_SETTING, KEY_JDT_JOINED,
        KEY_ENCRY_ID_SYNCED,
    )

    /**
     * Looked up on each call; clear opens the same file name itself, so the two names must stay in
     * step.
     */
    private fun sp(): SharedPreferences =
        AppContextHolder.getContext().getSharedPreferences("user_session", Context.MODE_PRIVATE)

    /**
     * A missing key reads as "", never null.
     */
    private fun string(key: String): String = sp().getString(key, "") ?: ""

    /**
     * The core-ktx edit applies asynchronously by default, and a null value removes the key.
     */
    private fun put(key: String, value: String?) = sp().edit { putString(key, value) }

    private fun flag(key: String, default: Boolean = false): Boolean = sp().getBoolean(key, default)

    private fun setFlag(key: String, value: Boolean) = sp().edit { putBoolean(key, value) }

    /** Changes whenever the account or the audit mode changes. */
    private val sessionFlow by lazy { MutableStateFlow(sessionValue()) }

    /**
     * Example: user "7", token "abc" and audit off give "7|abc|false"; a token with no user id
     * gives "|abc|false"; no token gives "".
     */
    private fun sessionValue(): String = if (isLoggedIn()) "${getUserId()}|${getToken()}|${isAuditVersion()}" else ""

    /**
     * A StateFlow ignores a value equal to its current one, so a write that leaves id, token and
     * audit flag unchanged wakes no collector.
     */
    private fun notifySessionChanged() {
        sessionFlow.value = sessionValue()
    }

    // ---------------- identity ----------------
    fun getUserId(): String = string(KEY_USER_ID)
    fun userId(): String = getUserId()
    /**
     * The JVM name avoids a clash with the getUserId() function, which would otherwise share the
     * property getter's name.
     */
    @get:JvmName("userIdValue")
    val userId: String get() = getUserId()
    fun getCurrentUserId(): String? = getUserId().ifEmpty { null }
    fun currentUid(): String = getUserId()
    fun getUid(): String = getUserId()
    fun uid(): String = getUserId()
    /**
     * Renamed for the same reason, since getUid() already exists.
     */
    @get:JvmName("uidValue")
    val uid: String get() = getUserId()
    fun getAccountId(): String? = getCurrentUserId()
    fun accountId(): String? = getCurrentUserId()
    fun accountName(): String? = nickname()
    fun getVzid(): String = getUserId()
    /**
     * The room id comes from LiveRoomsSwitchUtils, not from this file.
     */
    fun getShopId(): String = LiveRoomsSwitchUtils.getZBId()
    fun shopId(): String = getShopId()
    fun getZbId(): String = getShopId()
    fun getUnionid(): String? = string(KEY_UNIONID).ifEmpty { null }
    fun saveUnionId(unionid: String?) = put(KEY_UNIONID, unionid)
    val nickname: String? get() = string(KEY_NICKNAME).ifEmpty { null }
    fun nickname(): String? = nickname
    fun isVip(): Boolean = flag(KEY_VIP)
    /**
     * An agent is anyone with a nonempty stored agent id; clear removes it along with the other
     * account keys.
     */
    fun isAgent(): Boolean = string(KEY_AGENT_ID).isNotEmpty()
    fun agentName(): String? = string(KEY_AGENT_NAME).ifEmpty { null }
    fun agentId(): String? = string(KEY_AGENT_ID).ifEmpty { null }
    fun agentToken(): String? = string(KEY_AGENT_TOKEN).ifEmpty { null }
    /**
     * The same stored value as getCookieValue, but null instead of "" when absent.
     */
    val encryId: String? get() = string(KEY_ENCRY_ID).ifEmpty { null }
    /**
     * Renamed so the getter does not clash with getAgentEncryId().
     */
    @get:JvmName("agentEncryIdValue")
    val agentEncryId: String? get() = getAgentEncryId()
    fun getAgentEncryId(): String? = string(KEY_AGENT_ENCRY_ID).ifEmpty { null }

    // ---------------- tokens and cookies ----------------
    fun getToken(): String = string(KEY_AUTHORIZATION)
    /**
     * Renamed so the getter does not clash with getToken().
     */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
    fun getUserToken(): String? = getToken().ifEmpty { null }
    fun getAccountToken(): String? = getUserToken()
    fun getCookieKey(): String = COOKIE_KEY
    /**
     * Returns the raw encry_id, which is "" when nothing is stored.
     */
    fun getCookieValue(): String = string(KEY_ENCRY_ID)
    fun getDefaultCookieValue(): String = getCookieValue()
    fun getCookieVal(): String = getCookieValue()
    fun cookieVal(): String = getCookieValue()

    data class CustomCookie(val key: String, val value: String)

    val customCookies: StateFlow<List<CustomCookie>> = MutableStateFlow(emptyList())

    /**
     * User id, encry id and nickname are always overwritten, and a null removes them.
     * Authorization and unionid are kept when the cookie carries none, so a cookie without a token
     * keeps the earlier login.
     */
    fun saveCookie(cookie: CookieBean) {
        sp().edit {
            putString(KEY_USER_ID, cookie.id)
            if (!cookie.authorization.isNullOrEmpty()) putString(KEY_AUTHORIZATION, cookie.authorization)
            putString(KEY_ENCRY_ID, cookie.encryId)
            putString(KEY_NICKNAME, cookie.nickname)
            if (!cookie.unionid.isNullOrEmpty()) putString(KEY_UNIONID, cookie.unionid)
        }
        // Runs after the edit; apply has already updated the in-memory values, so the new session
        // key sees them.
        notifySessionChanged()
    }

    /**
     * A null or empty token makes isLogin false from then on.
     */
    fun saveAuthorization(authorization: String?) {
        put(KEY_AUTHORIZATION, authorization)
        notifySessionChanged()
    }

    /**
     * Leaves the token alone, but still notifies because the user id is part of the session key.
     */
    fun saveUser(user: UserBean) {
        sp().edit {
            putString(KEY_USER_ID, user.id)
            putString(KEY_NICKNAME, user.nickname)
        }
        notifySessionChanged()
    }

    /**
     * Only the token decides; a stored user id without a token counts as logged out.
     */
    fun isLogin(): Boolean = getToken().isNotEmpty()
    fun isLoggedIn(): Boolean = isLogin()
    /**
     * Renamed so the getter does not clash with isLoggedIn().
     */
    @get:JvmName("isLoggedInValue")
    val isLoggedIn: Boolean get() = isLogin()

    /** Tells the user why, then opens the login page. */
    fun showLogin(message: String) {
        ToastUtils.show(message)
        // Prefers the newest activity so the login page joins its task. The application context
        // needs FLAG_ACTIVITY_NEW_TASK, which the call below adds only when the context is not an
        // activity.
        val context = ActivityStack.currentActivity() ?: AppContextHolder.getContext()
        // The target is a class name string, so renaming that activity breaks this only at run
        // time.
        context.startActivity(
            Intent().setClassName(context, "com.norvovia.ui.login.LoginActivity")
                .addFlags(if (context is android.app.Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Opens the file through the given context rather than AppContextHolder; both must name the
     * same file.
     */
    fun clear(context: Context) {
        context.getSharedPreferences("user_session", Context.MODE_PRIVATE).edit {
            accountKeys.forEach { remove(it) }
        }
        // With the token removed the session key becomes "", which tells collectors the account is
        // gone.
        notifySessionChanged()
    }

    /**
     * Re-reads the key and emits it only if it changed.
     */
    fun reload() = notifySessionChanged()

    fun getRetainedFlag(): Boolean = flag(KEY_RETAINED)
    fun setRetainedFlag(value: Boolean) = setFlag(KEY_RETAINED, value)

    /**
     * A StateFlow replays the current key to each new collector; getSessionIdFlow returns the same
     * view.
     */
    fun userChangedFlow(): Flow<String> = sessionFlow.asStateFlow()
    /**
     * null when logged out.
     */
    fun getSessionId(): String? = sessionValue().ifEmpty { null }
    fun getSessionIdFlow(): Flow<String> = sessionFlow.asStateFlow()
    fun currentSessionKey(): String = sessionValue()
    fun getLiveRoomInfo(): StateFlow<MainLiveRoomInfo?> = LiveRoomsSwitchUtils.mLiveRoomInfoFlow

    // ---------------- modes and flags ----------------
    fun isGuideFinished(): Boolean = flag(KEY_PRIVACY_AGREED)
    fun markPrivacyAgreed() = setFlag(KEY_PRIVACY_AGREED, true)
    /**
     * No setter here. isAuditActive, isDemo, isDemoMode and isDemoEnabled all read this one flag,
     * and it is also part of the session key.
     */
    fun isAuditVersion(): Boolean = flag(KEY_AUDIT)
    fun isAuditActive(): Boolean = isAuditVersion()
    fun isDebug(): Boolean = flag(KEY_DEBUG)
    fun isWebDebug(): Boolean = flag(KEY_WEB_DEBUG)
    fun isWebTbs(): Boolean = flag(KEY_WEB_TBS)
    fun isTbsEnabled(): Boolean = isWebTbs()
    fun isDemo(): Boolean = isAuditVersion()
    fun isDemoMode(): Boolean = isAuditVersion()
    fun isDemoEnabled(): Boolean = isAuditVersion()
    fun isFlagEnabled(): Boolean = flag(KEY_FLAG)
    fun isPlatformMode(): Boolean = flag(KEY_PLATFORM_MODE)
    /**
     * The negation of platform mode, which defaults to false, so shop mode is on until the flag is
     * stored.
     */
    fun isShopMode(): Boolean = !isPlatformMode()
    /**
     * Defaults to true when never stored.
     */
    fun isUpdateCheckEnabled(): Boolean = flag(KEY_UPDATE_CHECK, true)
    /**
     * Always false.
     */
    fun isJiguangAvailable(): Boolean = false
    /**
     * A missing or unparsable value gives a new default bean. Gson returns null for "", and the
     * elvis covers that too.
     */
    fun getAppBasicSetting(): AppBasicSettingBean =
        runCatching { JsonUtils.gson.fromJson(string(KEY_APP_BASIC_SETTING), AppBasicSettingBean::class.java) }
            .getOrNull() ?: AppBasicSettingBean()
    fun saveAppBasicSetting(setting: AppBasicSettingBean) = put(KEY_APP_BASIC_SETTING, JsonUtils.toJson(setting))
    /**
     * Both this flag and the synced one are account keys, so clear resets them to false.
     */
    fun setJdtJoined(joined: Boolean) = setFlag(KEY_JDT_JOINED, joined)
    fun setEncryIdSynced(synced: Boolean) = setFlag(KEY_ENCRY_ID_SYNCED, synced)

    // ---------------- message settings ----------------
    fun getMsgSetting(): MsgSettingBean? =
        runCatching { JsonUtils.gson.fromJson(string(KEY_MSG_SETTING), MsgSettingBean::class.java) }.getOrNull()
    /**
     * null when nothing is stored or the stored JSON fails to parse.
     */
    fun msgSettingForCompose(): MsgSettingBean? = getMsgSetting()
    fun saveMsgSetting(setting: MsgSettingBean) = put(KEY_MSG_SETTING, JsonUtils.toJson(setting))
    fun setMsgSetting(setting: MsgSettingBean) = saveMsgSetting(setting)

    // ---------------- links waiting for a login ----------------
    fun getPendingH5Url(): String? = string(KEY_PENDING_H5_URL).ifEmpty { null }
    fun getPendingH5ZbId(): String? = string(KEY_PENDING_H5_ZBID).ifEmpty { null }
    /**
     * URL and room id are written in one edit so they change together; a null zbId removes the old
     * one.
     */
    fun setPendingH5(url: String, zbId: String?) = sp().edit {
        putString(KEY_PENDING_H5_URL, url)
        putString(KEY_PENDING_H5_ZBID, zbId)
    }
    /**
     * A null link is stored as "", which getPendingH5Url reads back as null.
     */
    fun saveDeepLink(link: String?, zbid: String?) = setPendingH5(link.orEmpty(), zbid)
    fun getPendingTopicUrl(): String? = string(KEY_PENDING_TOPIC_URL).ifEmpty { null }
    fun setPendingTopicUrl(url: String?) = put(KEY_PENDING_TOPIC_URL, url)
    fun getPendingTopicZbId(): String? = string(KEY_PENDING_TOPIC_ZBID).ifEmpty { null }
    fun setPendingTopicZbId(zbId: String?) = put(KEY_PENDING_TOPIC_ZBID, zbId)
    /**
     * Writes the topic room id, the same key as setPendingTopicZbId and setPendingLiveExtra.
     */
    fun setPendingZbId(zbId: String?) = setPendingTopicZbId(zbId)
    fun getPendingTopic(): String? = getPendingTopicUrl()
    /**
     * The topic, live and plain url setters all share one key, so the last write wins.
     */
    fun setPendingTopic(url: String) = setPendingTopicUrl(url)
    fun getPendingLiveUrl(): String? = getPendingTopicUrl()
    fun setPendingLiveUrl(url: String) = setPendingTopicUrl(url)
    fun setPendingLiveExtra(zbId: String) = setPendingTopicZbId(zbId)
    fun saveUrl(url: String) = setPendingTopicUrl(url)

    /**
     * 0 means never refreshed.
     */
    fun getRoomRefreshTime(roomId: String): Long = sp().getLong(KEY_ROOM_REFRESH + roomId, 0L)
    fun setRoomRefreshTime(roomId: String, time: Long) = sp().edit { putLong(KEY_ROOM_REFRESH + roomId, time) }
}
