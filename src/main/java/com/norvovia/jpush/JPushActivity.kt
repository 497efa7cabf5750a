/*
 * Acts as an invisible trampoline for a tapped push notification: it reads the push JSON from the
 * intent data or the "JMessageExtra" extra, reports the open, and then routes the "link" from the
 * nested "n_extras" object. When the link carries a zbid, the user is logged in and HomeActivity
 * is in the stack, it first awaits a live-room switch and navigates only if the session is
 * unchanged. When the user is logged out, it saves the deep link before navigating. handleLink
 * either opens the page directly or hands type and link to HomeActivity, then finishes this
 * activity.
 */
package com.norvovia.jpush

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.databinding.ActivityJpushBinding
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import app.share.ActivityStack
import app.share.Logger
import app.share.UserSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class JPushActivity : BaseActivity<JPushViewModel, ActivityJpushBinding>() {

    companion object {
        /**
         * The finishing/destroyed check matters when handleLink runs after the coroutine resumes,
         * so a closed activity does not start another one.
         */
        private fun handleLink(activity: JPushActivity, type: String?, link: String?) {
            if (activity.isFinishing || activity.isDestroyed) return
            // With HomeActivity present, only "h5", "live" and "order" open a page and any other
            // type just finishes; without it, HomeActivity.start receives the raw type and link.
            if (ActivityStack.hasActivity(HomeActivity::class.java)) {
                Logger.debug("======link=====当前有主页面")
                //当前有主页面
                when (type) {// 类型
                    "h5", "live", "order" -> IntentUtils.startH5TopicLiveActivity(activity, link!!)
                }
            } else {//启动app，但是没有主页面
                HomeActivity.start(activity, type!!, link!!)
            }
            activity.finish()
        }
    }

    /**
     * These keys read the outer push JSON; n_extras holds a second JSON object encoded as a
     * string.
     */
    val KEY_MSG_ID: String = "msg_id"
    val KEY_ROM_TYPE: String = "rom_type"
    val KEY_EXTRAS: String = "n_extras"

    override fun getViewModelClass(): Class<JPushViewModel> = JPushViewModel::class.java
    override fun createViewBinding(): ActivityJpushBinding {
        return ActivityJpushBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // A transparent window with zero dim keeps this short-lived screen from being visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setDimAmount(0f)
        var uriString: String? = if (intent.data != null) intent.data.toString() else null
        var extra: Bundle? = intent.extras

        if (TextUtils.isEmpty(uriString) && extra != null) {
            uriString = extra.getString("JMessageExtra");
        }

        //不是jpush的跳转地址
        if (TextUtils.isEmpty(uriString)) {
            finish()
            return
        }

        try {
            JPushInterface.setBadgeNumber(this, 0)
            val jsonObject = JSONObject(uriString)
            val values = jsonObject.optString(KEY_EXTRAS)
            // optInt gives 0 when the key is missing, and toByte keeps only the low 8 bits, so 300
            // would become 44.
            val romType = jsonObject.optInt(KEY_ROM_TYPE).toByte()
            val msgId = jsonObject.optString(KEY_MSG_ID)
            // A missing n_extras yields an empty string, whose parse throws JSONException and ends
            // in the catch below.
            val json = JSONObject(values)//n_extras内容
            val type = json.optString("type")//类型
            // optString returns "" when absent, so type and link are never null when handed to
            // handleLink.
            val link = json.optString("link")//链接

            // 从 link 中提取 zbid，用于直播间切换判断
            val zbid = runCatching {
                // runCatching turns a parse or query failure into a null zbid; the lowercase key
                // is checked before "zbId", and the result is trimmed, so a blank value skips the
                // switch branch.
                val uri = Uri.parse(link)
                uri.getQueryParameter("zbid") ?: uri.getQueryParameter("zbId")
            }.getOrNull()?.trim()

            Logger.debug("======link=====$link")
            val onNavigate = { handleLink(this, type, link) }

            // The open is reported before any routing, including the asynchronous branch.
            JPushInterface.reportNotificationOpened(this, msgId, romType)

            when {
                // link 中有 zbid：走直播间切换判断流程
                !zbid.isNullOrBlank() && UserSession.isLoggedIn() && ActivityStack.hasActivity(HomeActivity::class.java) -> {
                    // This snapshots identity before the suspend call, so a session changed during
                    // the switch leads to finish() instead of navigation.
                    val before = Triple(UserSession.userId(), UserSession.nickname(), UserSession.isVip())
                    lifecycleScope.launch {
                        try {
                            val switchStatus = LiveRoomsSwitchUtils.doSwitch(zbid)
                            // Re-checking after suspension stops navigation once the scope is no
                            // longer active.
                            if (!isActive) return@launch
                            if (switchStatus != null && before == Triple(
                                    UserSession.userId(),
                                    UserSession.nickname(),
                                    UserSession.isVip()
                                )
                            ) {
                                onNavigate()
                            } else {
                                finish()
                            }
                        } catch (e: CancellationException) {
                            // Activity 销毁导致协程取消，不是业务失败
                            return@launch
                        } catch (e: Exception) {
                            Logger.info("JPushActivity", "切换直播间失败: ${e.javaClass.simpleName}")
                            finish()
                        }
                    }
                }
                // 未登录 → 保存 DeepLink 信息
                !UserSession.isLoggedIn() -> {
                    // The zbid may be null here; the link is stored before navigating so it
                    // outlives this activity.
                    UserSession.saveDeepLink(link, zbid)
                    onNavigate()
                }
                // 其余情况（无 zbid 或已登录但无 HomeActivity）直接执行
                else -> onNavigate()
            }
        } catch (e: JSONException) {
            // Any malformed JSON ends the trampoline without navigating.
            Logger.info("TAG", "parse notification error$e")
            finish()
        }
    }

    /**
     * All work happens in initView.
     */
    override fun initData() {}
}
