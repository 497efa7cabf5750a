/*
 * One Robolectric flow through PushSetActivity. The user logs in, switches to room 1001 and saves
 * a setting with live alerts off. The test then opens the page and follows the live-alert switch,
 * made through the fragment's jsBridge, to the server, to UserSession and to the JPush tags.
 * serverSetting reads the setting back from the backend on each call, so the waits see what was
 * stored rather than the app's copy. The flow ends with a posted login event, after which the push
 * alias is checked.
 */
package com.norvovia.push

import android.content.Intent
import app.home.ApiService
import app.share.JsonUtils
import app.share.UserSession
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import com.norvovia.network.TestBackend
import com.norvovia.ui.activity.PushSetActivity
import com.norvovia.ui.fragment.PushSetH5Fragment
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.web.idleUntil
import com.vellevik.lib_base.bean.LiveSubscribeBean
import com.vellevik.lib_base.bean.MessageEvent
import com.vellevik.lib_base.bean.MsgSettingBean
import common.EventBusHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The room's message-settings page; the live-alert switch saved on the server; tags follow it. */
@RunWith(RobolectricTestRunner::class)
class MessageSettingsTest {

    private fun serverSetting(): MsgSettingBean? = runBlocking { ApiService.getMsgSetting(hashMapOf("appid" to "YOUR_APP_ID")).dataObj }

    @Test
    fun pageLoadsForTheRoomAndTheSwitchIsSaved() {
        val stub = TestBackend.stub
        val context = AppContextHolder.getContext()
        runBlocking {
            ApiService.sendSmsCode(hashMapOf("phone" to "13800000001"))
            UserSession.saveCookie(ApiService.loginByPhone(hashMapOf("phone" to "13800000001", "code" to stub.smsCode("13800000001")!!)).dataObj!!)
            LiveRoomsSwitchUtils.doSwitch("1001")
            // Its subscription to 1001 is the tag expected once alerts are turned on.
            val off = MsgSettingBean(appid = "YOUR_APP_ID", liveStreamAlertEnable = "0", liveSubscribe = arrayListOf(LiveSubscribeBean("1", "1001")))
            ApiService.postMsgSetting(JsonUtils.toJson(off))
        }
        // A stale tag is set first, so the later empty-tags wait shows that the page replaced the
        // tag set.
        JPushInterface.setTags(context, 1, setOf("stale"))

        val controller = Robolectric.buildActivity(PushSetActivity::class.java, Intent(context, PushSetActivity::class.java)).setup()
        // single() fails unless the activity hosts exactly one PushSetH5Fragment.
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<PushSetH5Fragment>().single()
        // This waits for both the page load and the fetched setting before checking either.
        idleUntil { fragment.getWebView()?.let { shadowOf(it).lastLoadedUrl } != null && UserSession.getMsgSetting() != null }
        assertEquals("https://shop-a.main-host.example/live/m/mine/msgSet", shadowOf(fragment.getWebView()).lastLoadedUrl)
        // alerts are off on the server: no push tags
        idleUntil { JPushInterface.getAllTags(context, 1).isEmpty() }

        // the page turns the live alert on, then off again
        fragment.jsBridge.setLiveAlert("1")
        idleUntil { serverSetting()?.liveStreamAlertEnable == "1" }
        idleUntil { JPushInterface.getAllTags(context, 1) == setOf("1001") }
        assertEquals("1", UserSession.getMsgSetting()?.liveStreamAlertEnable)
        fragment.jsBridge.setLiveAlert("0")
        idleUntil { serverSetting()?.liveStreamAlertEnable == "0" }
        idleUntil { JPushInterface.getAllTags(context, 1).isEmpty() }
        // a reload of the page changes nothing
        fragment.refreshPage()
        idleUntil()
        assertEquals("0", serverSetting()?.liveStreamAlertEnable)

        // a login: the page reloads and the push alias names the user
        EventBusHelper.post(MessageEvent(40992, UserSession.getUserId()))
        assertEquals("prod_u-1", JPushInterface.getAlias(context, 1))
        assertTrue(stub.requests.any { it.contains("/api/saveMsgSetting") })
        controller.pause().stop().destroy()
    }
}
