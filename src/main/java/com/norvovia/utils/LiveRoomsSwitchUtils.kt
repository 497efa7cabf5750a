/*
 * Holds the current live room's settings. A switch turns a room id into its domain, then fetches
 * shop, navigation, decoration and theme data from that domain. The result is cached in
 * per-account SharedPreferences and published through a state flow. A shared version counter
 * orders switches: each accepted doSwitch and each clear bumps it, and a running fetch stops once
 * its version is no longer the newest or the session identity changes. Startup state comes from
 * the checked cache, and helpers read the room id, domain and nav flags from the flow or from the
 * stored recent-room list.
 */
package com.norvovia.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import appcontext.AppContextHolder
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.norvovia.bean.MainBottomMenuBean
import com.norvovia.bean.MainLiveRoomInfo
import decoration.DecorationNavHelper
import app.share.JsonUtils
import app.share.Logger
import app.share.SpUtils
import app.share.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

object LiveRoomsSwitchUtils {
    private const val KEY_FIRST_ZBID = "KEY_FIRST_ZBID"
    internal const val TAG = "LiveRoomsSwitchUtils ==>"
    internal var switchVersion = 0L
    /**
     * Seeded from getCache when the object is first initialised, so the first access reads
     * SharedPreferences on the calling thread. If the cache fails validation, it starts as null.
     */
    internal val _mLiveRoomInfoFlow = MutableStateFlow(getCache())
    val mLiveRoomInfoFlow = _mLiveRoomInfoFlow.asStateFlow()// 基础信息
    /**
     * These shared flows have no replay or buffer, so an event emitted while nothing is collecting
     * is dropped.
     */
    val mAuditVersionFlow by lazy { MutableSharedFlow<Boolean>() }//审核包事件通知
    val mWebDebugFlow by lazy { MutableSharedFlow<Boolean>() }
    val mWebTbsFlow by lazy { MutableSharedFlow<Boolean>() }

    internal suspend fun getBottomNaviGaSetting(domain: String): BottomNaviGaSettingBean? =
        withContext(Dispatchers.IO) {
            val costContext = CostContext(tag = TAG, domain = domain, timeoutMs = 2500L)
            DomainApiClient.get(
                context = costContext,
                domain = domain,
                path = "/wx_api.php?mmid=1&fun=getlhappnavigation",
                type = BottomNaviGaSettingBean::class.java
            )
        }

    internal suspend fun getMainBottomNavigationInfo(domain: String): MainBottomMenuBean? =
        withContext(Dispatchers.IO) {
            // 获取主页面底部导航菜单
            val costContext = CostContext(tag = TAG, domain = domain, timeoutMs = 2500L)
            DomainApiClient.get(
                context = costContext,
                domain = domain,
                path = "/wx/wx_api.php?fun=getBottomNav&mmid=1",
                type = MainBottomMenuBean::class.java
            )
        }

    /**
     * Any exception from getInitData, or a missing result, becomes null, which getNecessaryData
     * treats as a failed switch.
     */
    internal suspend fun getDomain(zbId: String): String? = withContext(Dispatchers.IO) {
        runCatching { getInitData(zbId, null, TAG) }.getOrNull()?.domain
    }

    /**
     * Fetches in a fixed order: domain, shop switch, nav setting, decoration nav, then theme
     * colour. isCurrent is checked before and after each step, so a superseded switch stops before
     * its next request and never reaches saveCache.
     */
    internal suspend fun getNecessaryData(
        zbId: String,
        forcedRefreshCode: String? = null,
        isCurrent: () -> Boolean
    ): MainLiveRoomInfo? =
        withContext(Dispatchers.IO) {
            if (!isCurrent()) return@withContext null
            // 获取直播间域名
            val domain = getDomain(zbId) ?: return@withContext null
            if (!isCurrent()) return@withContext null
            // Only a missing domain or shop switch aborts the switch; a null nav setting or
            // decoration nav is stored as is.
            val shopSwitch = isAppMallOpen(domain) ?: return@withContext null
            if (!isCurrent()) return@withContext null
            val navigationSetting = getBottomNaviGaSetting(domain)
            if (!isCurrent()) return@withContext null
            val decorationNav = getMainBottomNavigationInfo(domain)
            if (!isCurrent()) return@withContext null
            // A theme colour failure is logged and treated as no colour rather than aborting the
            // switch; a cancellation still stops it.
            val themeColor = runCatching { getServerThemeColor(domain) }
                .onFailure { if (it is CancellationException) throw it; Logger.i(TAG, "获取主题色失败: ${it.javaClass.simpleName}") }
                .getOrNull()
            if (!isCurrent()) return@withContext null
            val liveRoomInfo = MainLiveRoomInfo(
                mDomainHost = domain,
                mShopSwitch = shopSwitch,
                mNavSetting = navigationSetting,
                mDecorationNavInfo = decorationNav,
                mThemeColor = themeColor
            )
            // The cache is written only after the last isCurrent check, so a stale switch cannot
            // overwrite it.
            saveCache(liveRoomInfo)
            return@withContext liveRoomInfo
        }

    /**
     * The colour is requested only while the session reports the audit version. The flag is
     * checked again after the request, so a change in the meantime gives null; otherwise the first
     * activity with a non-blank ztyscolor wins.
     */
    internal suspend fun getServerThemeColor(domain: String): String? = withContext(Dispatchers.IO) {
        val costContext = CostContext(tag = TAG, domain = domain, timeoutMs = 2500L)
        if (isAuditVersion()) {
            val result: JsDataThemeModel? = DomainApiClient.post(
                context = costContext,
                domain = domain,
                path = "/jsWxApi/getCluster.php",
                type = JsDataThemeModel::class.java
            )
            val activities = result?.activities
            if (isAuditVersion()) {
                return@withContext activities?.firstOrNull { !it.ztyscolor.isNullOrBlank() }?.ztyscolor
            }
        }
        null
    }

    internal suspend fun isAppMallOpen(domain: String): ShopSwitchBean? = withContext(Dispatchers.IO) {
        val costContext = CostContext(tag = TAG, domain = domain, timeoutMs = 2500L)
        DomainApiClient.get(
            context = costContext,
            domain = domain,
            path = "/wx/app_api.php?fun=getshopswitch&mmid=1",
            type = ShopSwitchBean::class.java
        )
    }

    internal fun isAuditVersion(): Boolean {
        return UserSession.isAuditVersion()
    }

    /**
     * Returns null when the stored audit flag differs from the current one, when the JSON is empty
     * or cannot be parsed, or when the shop switch id is blank.
     */
    private fun getCache(): MainLiveRoomInfo? {
        return try {
            val sharedPreferences = sp()
            if (sharedPreferences.getBoolean("auditVersion", false) != isAuditVersion()) return null
            val json = sharedPreferences.getString("info", "") ?: ""
            val data = try {
                JsonUtils.gson.fromJson<MainLiveRoomInfo?>(json, object : TypeToken<MainLiveRoomInfo?>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: return null
            if (data.mShopSwitch?.id?.isNotBlank() == true) {
                // 缺少导航设置、域名或装修导航时缓存无效
                if (ClusterType.fromValue("2") != ClusterType.STYLE_3 && (data.mNavSetting == null ||
                            data.mDomainHost.isNullOrBlank() ||
                            (data.mNavSetting?.openDecoration == true && !isAuditVersion() &&
                                    DecorationNavHelper.resolveHomeNav(data.mDecorationNavInfo, data.mDomainHost) == null))
                ) {
                    null
                } else {
                    data
                }
            } else {
                null
            }
        } catch (e: Throwable) {
            // Any throwable, including one from reading preferences, counts as no cache.
            null
        }
    }

    /**
     * Stores the audit flag next to the JSON so getCache can reject an entry written under the
     * other mode. commit = false makes the write asynchronous.
     */
    internal fun saveCache(liveRoomInfo: MainLiveRoomInfo) {
        sp().edit(commit = false) {
            putString("info", JsonUtils.toJson(liveRoomInfo))
            putBoolean("auditVersion", isAuditVersion())
        }
    }

    fun getDomainUrl(): String {
        // Falls back to the built-in host when no room is loaded or its domain is blank.
        return _mLiveRoomInfoFlow.value?.mDomainHost?.takeIf { it.isNotBlank() } ?: "https://wx.liveroom.example"
    }

    suspend fun doSwitch(zbId: String, forcedRefreshCode: String? = null, switchVersion: Long? = null): MainLiveRoomInfo? {
        return try {
            val coroutineContext = currentCoroutineContext()
            // Identity snapshot; if the user, account or audit mode changes during the fetch,
            // isCurrent cancels the caller instead of publishing.
            val requestKey = Triple(UserSession.getVzid(), UserSession.getUserId(), isAuditVersion())
            // Assigns this call a request version. With no version passed, or the one passed still
            // current, the counter is bumped and this call becomes the newest. A passed version
            // that is outdated, or an inactive caller, gives null, and the switch is dropped.
            val requestVersion = synchronized(this@LiveRoomsSwitchUtils) {
                // Example: with the counter at 5, passing null or 5 sets it to 6 and this call
                // uses 6; passing 4 returns null at once.
                if (coroutineContext.isActive) {
                    if (switchVersion == null) {
                        this@LiveRoomsSwitchUtils.switchVersion++
                        this@LiveRoomsSwitchUtils.switchVersion
                    } else if (switchVersion == this@LiveRoomsSwitchUtils.switchVersion) {
                        this@LiveRoomsSwitchUtils.switchVersion++
                        this@LiveRoomsSwitchUtils.switchVersion
                    } else {
                        null
                    }
                } else {
                    null
                }
            } ?: return null
            withContext(Dispatchers.IO) {
                val requestKey = requestKey
                val requestVersion = requestVersion
                val coroutineContext = coroutineContext
                // A successful result is published to the flow only when getNecessaryData returned
                // non-null, which requires the last isCurrent check to pass.
                getNecessaryData(zbId = zbId, forcedRefreshCode = forcedRefreshCode, isCurrent = {
                    synchronized(this@LiveRoomsSwitchUtils) {
                        if (requestKey != Triple(UserSession.getVzid(), UserSession.getUserId(), isAuditVersion())
                        ) {
                            // This cancels the caller's context captured before withContext, so
                            // the enclosing job stops too; the resulting CancellationException is
                            // caught below and gives null.
                            coroutineContext.cancel()
                            return@synchronized false
                        }
                        requestVersion == this@LiveRoomsSwitchUtils.switchVersion
                    }
                })?.also { _mLiveRoomInfoFlow.value = it }
            }
        } catch (_: CancellationException) {
            null
        } catch (e: Exception) {
            Logger.i(TAG, "切换直播间失败: ${e.javaClass.simpleName}")
            null
        }
    }

    /**
     * Both nav flags compare against 1; a missing room or nav setting counts as false.
     */
    fun isNativeHome(): Boolean {
        return mLiveRoomInfoFlow.value?.mNavSetting?.isNative == 1
    }

    fun isNativeMine(): Boolean {
        return mLiveRoomInfoFlow.value?.mNavSetting?.personalCenterIsNative == 1
    }

    fun isOpenDecoration(): Boolean {
        return mLiveRoomInfoFlow.value?.mNavSetting?.openDecoration == true
    }

    /**
     * Emits only when a room with a nav setting is loaded; the emit runs on a new IO scope that
     * nothing keeps track of.
     */
    fun onAuditVersion() {
        CoroutineScope(Dispatchers.IO).launch {
            val liveRoomInfo = _mLiveRoomInfoFlow.value
            if (liveRoomInfo == null || liveRoomInfo.mNavSetting == null) return@launch
            mAuditVersionFlow.emit(true)
        }
    }

    /**
     * The file name includes the Vzid, so each account keeps its own cache and clear only empties
     * the current account's file.
     */
    private fun sp(): SharedPreferences {
        return AppContextHolder.getContext()
            .getSharedPreferences("LiveRoomInfo_${UserSession.getVzid()}_V1", Context.MODE_PRIVATE)
    }

    /**
     * Bumping the version first makes every running switch fail its next isCurrent check, so none
     * can publish after the flow is reset to null.
     */
    @Synchronized
    fun clear() {
        switchVersion++
        kotlin.runCatching {
            sp().edit(false) {
                clear()
            }
        }.onFailure { Logger.i(TAG, "清理直播间缓存失败: ${it.javaClass.simpleName}") }
        kotlin.runCatching { SpUtils.remove(KEY_FIRST_ZBID) }
            .onFailure { Logger.i(TAG, "清理直播间 ID 失败: ${it.javaClass.simpleName}") }
        _mLiveRoomInfoFlow.value = null
    }

    /**
     * Reads the recent-room list saved by saveLiveItem for the current Vzid. Parse failures give
     * an empty list, and null entries are dropped.
     */
    fun getLiveItem(): MutableList<LiveItemBean> {
        return runCatching {
            val sb = StringBuilder()
            sb.append("====VzanSPUtils.getVZid()==${UserSession.getVzid()}")
            Logger.e(sb.toString())
            val preferenceString =
                SpUtils.getString("live_${UserSession.getVzid()}", "")
            try {
                val parsed = try {
                    JsonUtils.gson.fromJson<ArrayList<LiveItemBean?>?>(
                        preferenceString,
                        object : TypeToken<ArrayList<LiveItemBean?>>() {}.type
                    ) as ArrayList<LiveItemBean?>
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                parsed?.filterNotNull()?.toMutableList() ?: ArrayList<LiveItemBean>()
            } catch (e: Exception) {
                ArrayList<LiveItemBean>()
            }
        }.getOrDefault(ArrayList<LiveItemBean>())
    }

    /**
     * Resolution order: loaded shop switch id (not blank, not "0"), then the stored
     * KEY_FIRST_ZBID, then the first recent room with an id, else "0".
     */
    fun getZBId(): String {
        return mLiveRoomInfoFlow.value?.mShopSwitch?.id?.takeIf { it.isNotBlank() && it != "0" }
            ?: try {
                SpUtils.getString(KEY_FIRST_ZBID, "")
            } catch (_: Throwable) {
                ""
            }.takeIf { it.isNotBlank() } ?: getLiveItem().firstOrNull { !it.id.isNullOrBlank() }
                ?.id ?: "0"
    }

    /**
     * Does nothing when the Vzid is empty. Otherwise moves the room to the front of the stored
     * list: every entry with the same id is removed before the new one is inserted.
     */
    fun saveLiveItem(data: ShopSwitchBean) {
        val uuid = UserSession.getVzid()
        if (uuid.isNotEmpty()) {
            val info = SpUtils.getString("live_${uuid}", "")
            var list: MutableList<LiveItemBean> = try {
                val parsed = try {
                    JsonUtils.gson.fromJson<ArrayList<LiveItemBean?>?>(
                        info,
                        object : TypeToken<ArrayList<LiveItemBean?>>() {}.type
                    ) as ArrayList<LiveItemBean?>
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                parsed?.filterNotNull()?.toMutableList() ?: ArrayList<LiveItemBean>()
            } catch (e: Exception) {
                ArrayList<LiveItemBean>()
            }
            try {
                val removeList = ArrayList<LiveItemBean>()
                for (b in list) {
                    if (b.id == data.id) {
                        removeList.add(b)
                    }
                }
                list.removeAll(removeList)
                // Example: the list [A, B, C] saved with B becomes [B, A, C], with B rebuilt from
                // the shop switch's id, logo and name.
                list.add(0, LiveItemBean(id = data.id, faceImgUrl = data.logoImg, name = data.name))
            } catch (_: Exception) {
            }
            SpUtils.putString("live_${uuid}", JsonUtils.toJson(list))
        }
    }

    /**
     * Callers can pass this value back to doSwitch so their switch goes ahead only if no other
     * switch or clear happened since.
     */
    fun getRequestVersion(): Long = synchronized(this@LiveRoomsSwitchUtils) { switchVersion }

    fun pushWebDebug() {
        // Like onAuditVersion, this fire-and-forget emit is lost if nothing is collecting at that
        // moment.
        CoroutineScope(Dispatchers.IO).launch { mWebDebugFlow.emit(true) }
    }

    fun pushTbs() {
        CoroutineScope(Dispatchers.IO).launch { mWebTbsFlow.emit(true) }
    }

    val zbId: String get() = getZBId()

    /**
     * The JvmName annotations give Java callers these accessor names, so they do not clash with
     * the explicit getter functions above.
     */
    @get:JvmName("requestVersionValue")
    val requestVersion: Long get() = getRequestVersion()

    @get:JvmName("liveItemValue")
    val liveItem: MutableList<LiveItemBean> get() = getLiveItem()

    @JvmName("liveRoomInfoFlow")
    fun getMLiveRoomInfoFlow() = mLiveRoomInfoFlow

    @JvmName("auditVersionFlow")
    fun getMAuditVersionFlow() = mAuditVersionFlow

    /**
     * Same as the main doSwitch with no forced refresh code.
     */
    suspend fun doSwitch(zbId: String, requestVersion: Long?): MainLiveRoomInfo? = doSwitch(zbId, null, requestVersion)
}
