/*
 * Turns a scanned link into an action and carries it out. handleScanResult takes a user snapshot
 * plus the current zbId and requestVersion from LiveRoomsSwitchUtils. parseLink has ApiService
 * classify the link, toLinkAction maps the returned bean to a LinkAction, and openLinkAction opens
 * a page, binds, shows a confirm dialog or shows a toast. After each suspending step the code
 * checks four things: the coroutine is still active, the snapshot is unchanged, the activity is
 * alive and the zbId/version pair still matches; if any fails, the work is dropped without
 * feedback. resolveZbId picks the target room id, and bindZb sends the bind request.
 */
package app.privatedomain

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.home.ApiService
import common.EventBusHelper
import app.share.ToastUtils
import app.share.UserSession
import app.wxlogin.MessageDialog
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.R
import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.ShareTokenLinkUtils
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object ScanController {

    /**
     * Called only from bindZb, after a successful bind and only if every staleness check still
     * passes at that moment.
     */
    interface BindCallback {
        fun onBindSuccess()
    }

    /**
     * Parse result handed to openLinkAction; each variant carries exactly what its branch needs,
     * and Error carries the text shown as a toast.
     */
    sealed class LinkAction {
        data class OpenH5(val url: String, val bean: AppMatchLinkBean) : LinkAction()
        data class OpenAgent(val url: String, val encryId: String?, val bean: AppMatchLinkBean) : LinkAction()
        data class BindAgent(val link: String, val zbId: String?, val paramGroup: String?, val paramValue: String?) : LinkAction()
        /**
         * isBind is true when built from linkType "3" (bind after confirming) and false from
         * linkType "4" (open the agent page after confirming).
         */
        data class ShowDifferentZbDialog(
            val zbName: String,
            val link: String,
            val isBind: Boolean,
            val zbId: String?,
            val paramGroup: String?,
            val paramValue: String?
        ) : LinkAction()
        data class Error(val message: String) : LinkAction()
    }

    // 用户状态快照，异步操作前后比较，状态变化时放弃后续处理
    private fun currentSnapshot(): Triple<String, String, Boolean> {
        // Triple compares its three parts by value, so a change in any one of user id, token or
        // login flag counts as a different user state.
        return Triple(UserSession.userId, UserSession.token, UserSession.isLoggedIn)
    }

    /**
     * Returns null to mean "stop here", otherwise the room id to act on; a non-null result is
     * always the current LiveRoomsSwitchUtils.zbId at the moment of return.
     */
    private suspend fun resolveZbId(
        zbId: String?,
        paramGroup: String?,
        paramValue: String?,
        requestZbId: String,
        requestVersion: Long
    ): String? {
        if (!coroutineContext.isActive) return null
        // The request belongs to an older room or switch round, so nothing is resolved for it.
        if (requestZbId != LiveRoomsSwitchUtils.zbId || requestVersion != LiveRoomsSwitchUtils.requestVersion) {
            return null
        }
        // Taken before doSwitch suspends so the user state can be compared once it returns.
        val snapshot = currentSnapshot()
        var targetId = zbId
        // Example: zbId "0", paramGroup "zbid", paramValue "123" gives targetId "123"; with any
        // other paramGroup, or a blank or "0" paramValue, targetId becomes null.
        if (targetId.isNullOrBlank() || targetId == "0") {
            targetId = if (paramGroup == "zbid" && !paramValue.isNullOrBlank() && paramValue != "0") {
                paramValue
            } else {
                null
            }
        }
        // With no target in the bean, the current room is accepted as-is and doSwitch is not
        // called.
        if (targetId == null) {
            return LiveRoomsSwitchUtils.zbId
        }
        val switchData = LiveRoomsSwitchUtils.doSwitch(targetId, requestVersion = requestVersion)
        if (!coroutineContext.isActive || snapshot != currentSnapshot()) return null
        val realId = switchData?.mShopSwitch?.id
        // Example: doSwitch yields id "123" and zbId is now "123", so "123" is returned; a null
        // result or any other id gives null.
        return if (realId == LiveRoomsSwitchUtils.zbId) realId else null
    }

    /**
     * The defaults read the live state, so a call without arguments always passes resolveZbId's
     * entry staleness check.
     */
    suspend fun checkMatchedRoom(
        bean: AppMatchLinkBean,
        requestZbId: String = LiveRoomsSwitchUtils.zbId,
        requestVersion: Long = LiveRoomsSwitchUtils.requestVersion
    ): Boolean {
        val zbId = resolveZbId(
            bean.zbId, bean.paramGroup, bean.paramValue,
            requestZbId, requestVersion
        )
        return zbId != null
    }

    /**
     * Maps linkType "1" to H5, "2" to agent with encryId, "3" to bind or dialog, "4" to agent or
     * dialog, and "6" to agent with agentEncryId. Any other value, including null, falls through
     * to OpenH5. A null link becomes "".
     */
    private fun toLinkAction(bean: AppMatchLinkBean): LinkAction {
        val link = bean.link ?: ""
        when (bean.linkType) {
            "1" -> return LinkAction.OpenH5(link, bean)
            "2" -> return LinkAction.OpenAgent(link, UserSession.encryId, bean)
            "3" -> {
                // With no linkAttr the comparison is against null, so the non-dialog branch is
                // taken.
                if (bean.linkAttr?.isDifferentZb() == "1") {
                    return LinkAction.ShowDifferentZbDialog(bean.linkAttr?.zbName ?: "", link, true, bean.zbId, bean.paramGroup, bean.paramValue)
                } else {
                    return LinkAction.BindAgent(link, bean.zbId, bean.paramGroup, bean.paramValue)
                }
            }
            "4" -> {
                if (bean.linkAttr?.isDifferentZb() == "1") {
                    return LinkAction.ShowDifferentZbDialog(bean.linkAttr?.zbName ?: "", link, false, bean.zbId, bean.paramGroup, bean.paramValue)
                } else {
                    return LinkAction.OpenAgent(link, UserSession.encryId, bean)
                }
            }
            "6" -> return LinkAction.OpenAgent(link, UserSession.agentEncryId, bean)
        }
        return LinkAction.OpenH5(link, bean)
    }

    /**
     * Returns null only when the work was cancelled, so the caller stops without a toast; server
     * or network failures come back as Error.
     */
    private suspend fun parseLink(link: String, region: String, zbId: String): LinkAction? {
        // The test scheme opens its address unchecked only in debug mode; otherwise the server parses it like any link.
        if (UserSession.isDebug() && link.startsWith("vzantest://")) {
            val newLink = link.replace("vzantest://", "https://")
            ToastUtils.showSuccess("打开链接：$newLink")
            // This bean has only link set, so the later checkMatchedRoom falls back to the current
            // zbId and passes whenever the request is not stale.
            val bean = AppMatchLinkBean()
            bean.link = newLink
            return LinkAction.OpenH5(newLink, bean)
        }

        val params = HashMap<String, String>()
        // The server gets the caller's requestZbId, not the zbId captured in handleScanResult.
        params["zbid"] = zbId
        params["link"] = ShareTokenLinkUtils.format(link)
        params["region"] = region

        return try {
            val result = ApiService.parseShareLink(params)
            // Checked after the network call so a scan cancelled meanwhile produces no action.
            if (!coroutineContext.isActive) return null
            if (result.isSuccess) {
                val bean = result.dataBean
                // A successful response without data is still reported as an error.
                if (bean == null) return LinkAction.Error("dataObj为null")
                toLinkAction(bean)
            } else {
                LinkAction.Error(result.msg ?: "接口异常")
            }
        } catch (e: Exception) {
            // Cancellation is turned into null rather than rethrown; the caller treats null as "do
            // nothing".
            if (e is CancellationException) return null
            if (!coroutineContext.isActive) return null
            e.printStackTrace()
            LinkAction.Error("网络异常，请稍后重试")
        }
    }

    /**
     * Needs a FragmentActivity for lifecycleScope, so a null or plain Activity shows no dialog.
     * The snapshot is taken when the dialog opens and checked on confirm, so a user change while
     * it is open aborts the action.
     */
    private fun showBindDialog(
        action: LinkAction.ShowDifferentZbDialog,
        activity: Activity?,
        callback: BindCallback?,
        region: String?,
        requestZbId: String,
        requestVersion: Long
    ) {
        val fActivity = activity as? FragmentActivity ?: return
        val snapshot = currentSnapshot()
        MessageDialog.showStyledDialog(
            context = fActivity,
            title = "识别到 ${action.zbName} 直播间代理码",
            message = "您扫描的二维码属于 ${action.zbName} 直播间，继续操作将为您绑定该代理并切换至该直播间。",
            confirmText = "绑定并跳转",
            cancelText = "取消",
            confirmBgColor = R.color.checkout_confirm_bg_color,
            cancelBgColor = R.color.checkout_cancel_bg_color,
            onConfirm = {
                fActivity.lifecycleScope.launch {
                    // Launched in lifecycleScope, so this work is cancelled with the activity.
                    try {
                        if (!isActive) return@launch
                        if (snapshot != currentSnapshot() || fActivity.isFinishing || fActivity.isDestroyed) return@launch
                        if (requestZbId != LiveRoomsSwitchUtils.zbId || requestVersion != LiveRoomsSwitchUtils.requestVersion) return@launch
                        // The bind path checks room and user itself; the open path resolves the
                        // room here before starting the agent page with UserSession.encryId.
                        if (action.isBind) {
                            bindZb(
                                action.link, action.zbId, action.paramGroup, action.paramValue,
                                callback, region, fActivity, requestZbId, requestVersion
                            )
                        } else {
                            // 直接打开，需要验证是否匹配当前正在切换的直播间
                            val matched = resolveZbId(action.zbId, action.paramGroup, action.paramValue, requestZbId, requestVersion) != null
                            // Checked again because resolveZbId may suspend in doSwitch.
                            if (matched && isActive && snapshot == currentSnapshot() && !fActivity.isFinishing && !fActivity.isDestroyed) {
                                IntentUtils.startAgentActivity(fActivity, action.link, UserSession.encryId)
                            }
                        }
                    } catch (e: CancellationException) {
                    } catch (e: Exception) {
                        // The failure toast appears only if the same user is still on a live
                        // screen.
                        if (isActive && snapshot == currentSnapshot() && !fActivity.isFinishing && !fActivity.isDestroyed) {
                            ToastUtils.showError("扫码处理失败，请稍后重试")
                        }
                    }
                }
            }
        )
    }

    /**
     * 根据解析结果执行跳转、绑定或弹窗
     */
    private suspend fun openLinkAction(
        action: LinkAction,
        activity: Activity?,
        callback: BindCallback?,
        region: String?,
        requestZbId: String,
        requestVersion: Long
    ) {
        // Entry guards: a cancelled coroutine, a finishing activity or a stale room request ends
        // here.
        if (!coroutineContext.isActive) return
        if (activity?.isFinishing == true || activity?.isDestroyed == true) return
        if (requestZbId != LiveRoomsSwitchUtils.zbId || requestVersion != LiveRoomsSwitchUtils.requestVersion) return

        when (action) {
            is LinkAction.OpenH5 -> {
                // Opening requires the link's room to resolve; checkMatchedRoom may suspend in
                // doSwitch, hence the checks that follow.
                val matched = checkMatchedRoom(action.bean, requestZbId, requestVersion)
                if (!matched) return
                if (!coroutineContext.isActive || activity?.isFinishing == true || activity?.isDestroyed == true) return
                // With a null activity nothing is opened.
                activity?.let { IntentUtils.startH5TopicLiveActivity(it, action.url, LiveRoomsSwitchUtils.isNativeHome()) }
            }
            is LinkAction.OpenAgent -> {
                val matched = checkMatchedRoom(action.bean, requestZbId, requestVersion)
                if (!matched) return
                if (!coroutineContext.isActive || activity?.isFinishing == true || activity?.isDestroyed == true) return
                activity?.let { IntentUtils.startAgentActivity(it, action.url, action.encryId) }
            }
            is LinkAction.BindAgent -> bindZb(
                action.link, action.zbId, action.paramGroup, action.paramValue,
                callback, region, activity, requestZbId, requestVersion
            )
            is LinkAction.ShowDifferentZbDialog -> {
                // Returns as soon as the dialog is shown; further work runs in its onConfirm.
                showBindDialog(action, activity, callback, region, requestZbId, requestVersion)
            }
            is LinkAction.Error -> ToastUtils.showError(action.message)
        }
    }

    /**
     * 解析/绑定逻辑统一入口：捕获异常给到安全反馈
     */
    suspend fun handleScanResult(
        link: String,
        region: String,
        requestZbId: String,
        activity: Activity?,
        callback: BindCallback? = null
    ) {
        // Captured before any suspension and used as the reference for every later check; the
        // captured zbId, not requestZbId, is passed down as the request id.
        val snapshot = currentSnapshot()
        val version = LiveRoomsSwitchUtils.requestVersion
        val zbId = LiveRoomsSwitchUtils.zbId

        try {
            if (!coroutineContext.isActive) return

            // Null means the parse was cancelled, so there is nothing to report.
            val action = parseLink(link, region, requestZbId) ?: return
            if (!coroutineContext.isActive || snapshot != currentSnapshot() || activity?.isFinishing == true || activity?.isDestroyed == true) return
            if (zbId != LiveRoomsSwitchUtils.zbId || version != LiveRoomsSwitchUtils.requestVersion) return

            openLinkAction(action, activity, callback, region, zbId, version)
        } catch (e: CancellationException) {
        } catch (e: Exception) {
            // Exceptions thrown anywhere below openLinkAction also land here and become one
            // generic toast.
            if (!coroutineContext.isActive || snapshot != currentSnapshot() || activity?.isFinishing == true || activity?.isDestroyed == true) return
            if (zbId != LiveRoomsSwitchUtils.zbId) return
            ToastUtils.showError("扫码处理失败，请稍后重试")
        }
    }

    /**
     * The snapshot is taken on entry and compared after each suspending call; a stale result is
     * dropped without a toast.
     */
    private suspend fun bindZb(
        link: String,
        zbId: String?,
        paramGroup: String?,
        paramValue: String?,
        callback: BindCallback?,
        region: String? = null,
        activity: Activity? = null,
        requestZbId: String,
        requestVersion: Long
    ) {
        val snapshot = currentSnapshot()
        // Null from resolveZbId ends the bind silently.
        val targetZbId = resolveZbId(zbId, paramGroup, paramValue, requestZbId, requestVersion) ?: return
        if (!coroutineContext.isActive || snapshot != currentSnapshot() || activity?.isFinishing == true || activity?.isDestroyed == true) return
        // Can occur when resolveZbId falls back to a blank current zbId.
        if (targetZbId.isBlank()) {
            ToastUtils.showError("直播间ID为空，无法绑定")
            return
        }
        val params = HashMap<String, String>()
        params["path"] = link
        params["zbId"] = targetZbId
        // Region is sent only when known; the dialog path passes on whatever handleScanResult
        // received.
        if (region != null) {
            params["region"] = region
        }

        try {
            val result = ApiService.bindLiveRoom(params)

            if (!coroutineContext.isActive || snapshot != currentSnapshot() || activity?.isFinishing == true || activity?.isDestroyed == true) return
            // The room changed while the request was in flight, so this result is ignored.
            if (targetZbId != LiveRoomsSwitchUtils.zbId) return

            if (result.isSuccess) {
                ToastUtils.showSuccess("绑定成功")
                // Posted before the callback, so bus listeners learn of the bind even when the
                // callback is skipped below.
                EventBusHelper.post(MessageEvent(655378, 0))
                if (coroutineContext.isActive && snapshot == currentSnapshot() && activity?.isFinishing != true && activity?.isDestroyed != true && targetZbId == LiveRoomsSwitchUtils.zbId) {
                    callback?.onBindSuccess()
                }
            } else {
                ToastUtils.showError(result.msg ?: "绑定失败")
            }
        } catch (e: Exception) {
            // Cancellation ends the bind without a toast.
            if (e is CancellationException) return
            if (!coroutineContext.isActive || snapshot != currentSnapshot() || activity?.isFinishing == true || activity?.isDestroyed == true) return
            if (targetZbId != LiveRoomsSwitchUtils.zbId) return
            e.printStackTrace()
            ToastUtils.showError("网络异常，请稍后重试")
        }
    }
}
