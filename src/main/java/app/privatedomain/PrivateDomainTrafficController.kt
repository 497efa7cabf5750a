/*
 * Works out where a private-domain traffic entry should lead for a given zbId. It posts a detail
 * request, passes the returned QR-code type and URL to RouteResolver, and turns the outcome into
 * either an H5 URL to open or a UI state. handleFocusUs acts on that outcome itself, while
 * resolveDestination and fetchInuseTemplate only return a FetchResult for the caller to act on.
 * After each network step the code checks whether the coroutine is still active and returns null
 * if it is not. A published state stays until resetState sets it back to Idle.
 */
package app.privatedomain

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import app.home.HomeManager
import app.home.MineApi
import app.privatedomain.RouteResolver.RouteResult
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.bean.MineCustomerServiceCardMapper
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.PrivateDomainTrafficSettingBean
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive

@StabilityInferred(parameters = 0)
object PrivateDomainTrafficController {

    private const val TAG = "PrivateDomainTraffic"
    /**
     * The object is a singleton, so this state is shared by every collector of state across the
     * process.
     */
    private val uiState: MutableStateFlow<PrivateDomainUiState> = MutableStateFlow<PrivateDomainUiState>(PrivateDomainUiState.Idle)
    val state: StateFlow<PrivateDomainUiState> = uiState.asStateFlow()

    fun resetState() {
        uiState.value = PrivateDomainUiState.Idle
    }

    /**
     * Returns null on a non-success response, an exception or cancellation. The first two cases
     * show a toast with the server message or exception message, or the fallback text, but only
     * while the coroutine is still active.
     */
    private suspend fun fetchPrivateDomainDetail(zbid: String): PrivateDomainTrafficSettingBean? {
        return try {
            val map = HashMap<String, String>().apply {
                put("relatedPage", "store")
                put("type", "consult")
                put("zbId", zbid)
            }
            val resp = HomeManager.postPrivateDomainTrafficDetail(map)
            // Checked before the response is read, so nothing is shown or returned to a caller
            // that has been cancelled.
            if (!currentCoroutineContext().isActive) return null
            if (resp.isSuccess()) {
                resp.dataBean
            } else {
                ToastUtils.show(resp.msg ?: "接口异常")
                Logger.i(TAG, "postPrivateDomainTrafficDetail failed: code=${resp.code}")
                null
            }
        } catch (e: Exception) {
            if (currentCoroutineContext().isActive && e !is CancellationException) {
                Logger.i(TAG, "postPrivateDomainTrafficDetail exception: ${e.javaClass.simpleName}")
                ToastUtils.show(e.message ?: "接口异常")
            }
            null
        }
    }

    /**
     * Delegates unchanged to RouteResolver.appendParam.
     */
    fun appendParam(url: String?, arg: String, value: String): String {
        return RouteResolver.appendParam(url, arg, value)
    }

    fun navigateToH5(context: Context, h5Url: String) {
        // Starting the H5 screen needs an Activity, so any other context is logged and the call
        // does nothing.
        val activity = context as? Activity
        if (activity == null) {
            Logger.w(TAG, "navigateToH5: context is not Activity")
            return
        }
        IntentUtils.startH5TopicLiveActivity(activity, h5Url)
    }

    suspend fun handleFocusUs(
        context: Context,
        zbId: String? = null,
        userId: String? = null
    ) {
        // A null or blank zbId falls back to LiveRoomsSwitchUtils.getZBId(); for example, " " uses
        // the current room's id. The call stops if that value is also blank.
        val resolvedZbId = zbId?.takeIf { it.isNotBlank() } ?: LiveRoomsSwitchUtils.getZBId()
        if (resolvedZbId.isNullOrBlank()) {
            Logger.w(TAG, "handleFocusUs: zbid is null, abort")
            return
        }
        // A URL opens the H5 page and a Show result replaces the shared state. Null, which covers
        // failure, cancellation or an unmatched route, leaves the state unchanged.
        when (val result = resolveDestination(resolvedZbId, userId)) {
            is FetchResult.Navigate -> navigateToH5(context, result.url)
            is FetchResult.Show -> uiState.value = result.state
            null -> Unit
        }
    }

    /**
     * Passes channel (default "7"), the session's current user id and the optional userId to
     * RouteResolver.resolve along with the setting's QR-code fields.
     */
    suspend fun resolveDestination(
        zbid: String,
        userId: String? = null,
        channel: String = "7",
    ): FetchResult? {
        if (zbid.isBlank()) return null
        if (!currentCoroutineContext().isActive) return null
        val settingBean = fetchPrivateDomainDetail(zbid) ?: return null
        if (!currentCoroutineContext().isActive) return null
        val destination = when (val result = RouteResolver.resolve(
            qrCodeType = settingBean.qrCodeType,
            qrCodeUrl = settingBean.qrCodeUrl,
            zbid = zbid,
            currentUserId = UserSession.getCurrentUserId(),
            userId = userId,
            channel = channel,
        )) {
            is RouteResult.Url -> FetchResult.Navigate(result.url)
            // The Agent route makes up to two more requests through resolveAgentCard. That
            // function catches every Exception and returns a card in all cases.
            RouteResult.Agent -> FetchResult.Show(
                PrivateDomainUiState.Agent(resolveAgentCard(zbid, settingBean))
            )
            RouteResult.Detail -> FetchResult.Show(PrivateDomainUiState.Detail(settingBean))
            else -> null
        }
        // Drop the result when the caller is no longer active.
        if (!currentCoroutineContext().isActive) return null
        return destination
    }

    private suspend fun resolveAgentCard(
        zbId: String,
        settingBean: PrivateDomainTrafficSettingBean,
    ): MineCustomerServiceCardUiModel {
        // Built first so that every early return and catch branch, including cancellation, has a
        // card to hand back.
        val fallbackCard = MineCustomerServiceCardMapper.fromPrivateDomain(settingBean)
        return try {
            val followInfoResponse = HomeManager.getFollowInfo(hashMapOf("zbId" to zbId))
            if (!currentCoroutineContext().isActive) return fallbackCard
            if (!followInfoResponse.isSuccess()) {
                Logger.w(TAG, "getFollowInfo failed: code=${followInfoResponse.code}")
                return fallbackCard
            }

            val followInfo = followInfoResponse.dataBean ?: return fallbackCard
            // A null, blank or "0" agentId is treated as no agent, and the fallback card is used.
            // For example, " 0 " trims to "0" and falls back.
            val agentId = followInfo.agentId?.trim()
                ?.takeIf { it.isNotBlank() && it != "0" }
                ?: return fallbackCard

            val agentCardResponse = MineApi.getByAgentUserId(agentId, zbId)
            if (!currentCoroutineContext().isActive) return fallbackCard
            if (agentCardResponse.isSuccess()) {
                agentCardResponse.dataBean
                    ?.let(MineCustomerServiceCardMapper::fromAgentCard)
                    ?: fallbackCard
            } else {
                Logger.w(TAG, "getByAgentUserId failed: code=${agentCardResponse.code}")
                fallbackCard
            }
        } catch (e: CancellationException) {
            fallbackCard
        } catch (e: Exception) {
            if (currentCoroutineContext().isActive) {
                Logger.i(TAG, "resolveAgentCard exception: ${e.javaClass.simpleName}")
            }
            fallbackCard
        }
    }

    /**
     * Requests the in-use template with askId "0" and indexType "8". A failed response returns
     * null without a toast, and an exception from getInuseTemplate is not caught here.
     */
    suspend fun fetchInuseTemplate(zbid: String): FetchResult? {
        if (zbid.isBlank()) return null
        if (!currentCoroutineContext().isActive) return null
        val resp = HomeManager.getInuseTemplate(hashMapOf(
            "zbid" to zbid,
            "askId" to "0",
            "indexType" to "8",
        ))
        if (!currentCoroutineContext().isActive) return null
        if (!resp.isSuccess()) return null
        val result = RouteResolver.fromInuseTemplate(resp.dataBean) ?: return null
        return FetchResult.Show(result)
    }

    /**
     * Navigate carries an H5 URL to open, and Show carries a state for the caller to publish.
     */
    sealed class FetchResult {
        data class Navigate(val url: String) : FetchResult()
        data class Show(val state: PrivateDomainUiState) : FetchResult()
    }
}
