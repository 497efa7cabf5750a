/*
 * Builds the main live-room info for a zbId by resolving the shop from the mall switch, then
 * loading the nav setting and domain concurrently in the caller's scope. It returns null as soon
 * as a required piece is missing: no shop id, a null nav setting or domain, or an empty domain.
 * When decoration is on and this is not an audit version, it also fetches the theme color and
 * bottom menu in parallel. It then requires a non-empty menu that MainMenuPolicy accepts, and
 * stores the theme color.
 */
package com.norvovia.utils

import com.norvovia.bean.MainBottomMenuBean
import com.norvovia.bean.MainLiveRoomInfo
import app.home2.MainMenuPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import app.share.JsonUtils
import app.share.Logger
import app.share.UserSession

internal suspend fun CoroutineScope.loadNecessaryData(
    zbId: String,
    forcedRefreshCode: String,
    isCurrent: () -> Boolean
): MainLiveRoomInfo? {
    val shopSwitchBean = LiveRoomsSwitchUtils.isAppMallOpen(zbId)?.apply {
        if (LiveRoomsSwitchUtils.isAuditVersion() && "".isNotEmpty()) mallUrl = ""
    }
    Logger.d(
        LiveRoomsSwitchUtils.TAG,
        "zbId = $zbId forcedRefreshCode = $forcedRefreshCode shop = ${JsonUtils.toJson(shopSwitchBean)}"
    )

    // A null or empty shop id stops here, before either load starts.
    val shopId = shopSwitchBean?.id?.takeIf { it.isNotEmpty() } ?: return null

    val navSettingDeferred = async {
        loadNavSetting(shopId = shopId)
    }
    val domainDeferred = async {
        loadDomain(shopId = shopId)
    }

    // Both loads are started before either await, so they overlap; a null nav setting returns
    // without awaiting the domain.
    val navSetting = navSettingDeferred.await() ?: return null
    val domain = domainDeferred.await() ?: return null

    Logger.d(
        LiveRoomsSwitchUtils.TAG,
        "zbId = $zbId forcedRefreshCode = $forcedRefreshCode domain = ${JsonUtils.toJson(domain)}"
    )
    Logger.d(
        LiveRoomsSwitchUtils.TAG,
        "zbId = $zbId forcedRefreshCode = $forcedRefreshCode navSetting = ${JsonUtils.toJson(navSetting)}"
    )

    if (domain.isEmpty()) return null

    var decorationThemeColor: String? = null
    var decorationNavInfo: MainBottomMenuBean? = null
    if (navSetting.openDecoration == true && !LiveRoomsSwitchUtils.isAuditVersion()) {
        val themeColorDeferred = async {
            LiveRoomsSwitchUtils.getServerThemeColor(shopId)
        }
        val mainBottomNavigationInfoDeferred = async {
            LiveRoomsSwitchUtils.getMainBottomNavigationInfo(shopId)
        }

        decorationThemeColor = themeColorDeferred.await()
        decorationNavInfo = mainBottomNavigationInfoDeferred.await()

        Logger.d(
            LiveRoomsSwitchUtils.TAG,
            "zbId = $zbId forcedRefreshCode = $forcedRefreshCode decorationThemeColor = ${
                JsonUtils.toJson(decorationThemeColor)
            }"
        )
        Logger.d(
            LiveRoomsSwitchUtils.TAG,
            "zbId = $zbId forcedRefreshCode = $forcedRefreshCode decorationNavInfo = ${
                JsonUtils.toJson(decorationNavInfo)
            }"
        )

        // Decoration needs a usable menu, so a missing or empty menu list rejects the whole
        // result.
        if (decorationNavInfo == null || decorationNavInfo.menus.isNullOrEmpty()) return null
        if (MainMenuPolicy.prepareRemoteMenu(decorationNavInfo, domain) == null) return null

        val themeColor = decorationThemeColor
        if (!themeColor.isNullOrEmpty()) {
            // A failed save is swallowed, so the info is still returned.
            runCatching {
                SiteInfoDataStore.saveThemeColor(themeColor, isCurrent)
            }
        }
    }

    // With zbId "z1", shopId "s9", session "k" and code "0", sessionKey is "z1s9k0"; themeColor
    // and mainNavBean stay null when decoration is off.
    return MainLiveRoomInfo(
        sessionKey = zbId + shopId + UserSession.currentSessionKey() + forcedRefreshCode,
        shop = shopSwitchBean,
        navSetting = navSetting,
        domain = domain,
        themeColor = decorationThemeColor,
        mainNavBean = decorationNavInfo
    )
}
