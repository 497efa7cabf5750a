/*
 * Tests of LiveRoomsSwitchUtils against TestBackend. doSwitch fetches a room's data by id,
 * publishes it in mLiveRoomInfoFlow, caches it in per-user shared preferences and makes getZBId
 * return that id, and clear undoes all three. requestVersion guards against late answers: a switch
 * started with an older version is dropped. switchInFlightWhile holds the stub's shop-switch reply
 * so the session or the version can change while a request is still open.
 */
package com.norvovia.network

import appcontext.AppContextHolder
import app.share.SpUtils
import app.share.UserSession
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.bean.UserBean
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.share.JsonUtils
import android.content.Context

/** switching to a live room by id against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomSwitchTest {
    @Before
    fun setUp() {
        // Reading the lazy stub starts the backend and sets the redirect property before any
        // request is made.
        TestBackend.stub
        LiveRoomsSwitchUtils.clear()
    }

    @Test
    fun switchFetchesEachRoomAndPublishesIt() = runBlocking {
        val a = LiveRoomsSwitchUtils.doSwitch("1001")!!
        assertEquals("https://shop-a.main-host.example", a.mDomainHost)
        assertEquals("Room A", a.mShopSwitch?.name)
        assertEquals(true, a.mNavSetting?.openDecoration)
        assertEquals(listOf("a-home", "a-mall", "a-mine"), a.mDecorationNavInfo?.menus?.map { it?.id })
        assertEquals(a, LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value)
        assertEquals("1001", LiveRoomsSwitchUtils.getZBId())
        assertTrue(LiveRoomsSwitchUtils.isNativeHome())

        val b = LiveRoomsSwitchUtils.doSwitch("2002")!!
        assertEquals("https://shop-b.api-host.example", b.mDomainHost)
        assertEquals("Room B", b.mShopSwitch?.name)
        assertEquals(listOf("b-home", "b-play"), b.mDecorationNavInfo?.menus?.map { it?.id })
        assertEquals("2002", LiveRoomsSwitchUtils.zbId)
        assertTrue(LiveRoomsSwitchUtils.isNativeMine())
        // The shop-switch request goes to room B's own host rather than the main one.
        assertTrue(TestBackend.stub.requests.any { it.startsWith("GET shop-b.api-host.example /wx/app_api.php?fun=getshopswitch") })
    }

    @Test
    fun resultIsCachedPerUserAndClearEmptiesIt() = runBlocking {
        LiveRoomsSwitchUtils.doSwitch("2002")!!
        // The preferences name embeds the user's vzid, so each user has a separate cache entry.
        val prefs = AppContextHolder.getContext()
            .getSharedPreferences("LiveRoomInfo_${UserSession.getVzid()}_V1", Context.MODE_PRIVATE)
        val cached = JsonUtils.gson.fromJson(prefs.getString("info", ""), MainLiveRoomInfo::class.java)
        assertEquals("2002", cached.mShopSwitch?.id)

        LiveRoomsSwitchUtils.clear()
        assertNull(LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value)
        // The "" default covers both a removed key and an empty value after clear.
        assertEquals("", prefs.getString("info", ""))
        // "0" is what getZBId returns when there is no current room, no first id and no history.
        assertEquals("0", LiveRoomsSwitchUtils.getZBId())
    }

    @Test
    fun getZbIdFallsBackToFirstIdThenHistory() {
        // KEY_FIRST_ZBID is used only when no room is current; once it is removed, the result
        // drops back to "0".
        SpUtils.put("KEY_FIRST_ZBID", "2002")
        assertEquals("2002", LiveRoomsSwitchUtils.getZBId())
        SpUtils.remove("KEY_FIRST_ZBID")
        assertEquals("0", LiveRoomsSwitchUtils.getZBId())
    }

    @Test
    fun unknownRoomGivesNothing() = runBlocking {
        assertNull(LiveRoomsSwitchUtils.doSwitch("9999"))
        assertNull(LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value)
    }

    @Test
    fun staleVersionIsDropped() = runBlocking {
        // The version is captured before the switch to 1001 moves it on, which makes this value
        // outdated for the next call.
        val version = LiveRoomsSwitchUtils.requestVersion
        val a = LiveRoomsSwitchUtils.doSwitch("1001")!!
        // the version passed is now outdated: that switch is dropped; one started with the current one runs
        assertNull(LiveRoomsSwitchUtils.doSwitch("2002", requestVersion = version))
        // The dropped switch leaves room A published.
        assertEquals(a, LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value)
        assertEquals("2002", LiveRoomsSwitchUtils.doSwitch("2002", requestVersion = LiveRoomsSwitchUtils.requestVersion)?.mShopSwitch?.id)
        assertTrue(version < LiveRoomsSwitchUtils.requestVersion)
    }

    /** Holds the shop-switch reply while [change] runs, then lets the first switch finish. */
    private fun switchInFlightWhile(change: () -> Unit): Deferred<MainLiveRoomInfo?> = runBlocking {
        // held tells the test that the reply is being held, and release lets that reply go.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // beforeReply runs in the stub before each reply, and only the getshopswitch reply blocks,
        // for at most 10 seconds.
        TestBackend.stub.beforeReply = { if (it.contains("getshopswitch")) { held.countDown(); release.await(10, TimeUnit.SECONDS) } }
        try {
            val first = async(Dispatchers.IO) { LiveRoomsSwitchUtils.doSwitch("1001") }
            assertTrue(held.await(10, TimeUnit.SECONDS))
            // The hook is reset before change runs, so requests made by change are not held.
            TestBackend.stub.beforeReply = {}
            change()
            release.countDown()
            // join waits without rethrowing, so a cancelled switch still hands back its Deferred
            // for the caller to inspect.
            first.also { it.join() }
        } finally {
            // The finally block releases the held reply even when an assertion fails, so the
            // stub's reply thread is never left waiting.
            TestBackend.stub.beforeReply = {}
            release.countDown()
        }
    }

    @Test
    fun switchInFlightIsDroppedWhenSessionOrVersionChanges() {
        // a session change cancels the caller
        assertTrue(switchInFlightWhile { UserSession.saveUser(UserBean(id = "u-other")) }.isCancelled)
        assertNull(LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value)

        // Clearing mid-request moves the version on, so the switch returns null and nothing is
        // published or cached.
        assertNull(runBlocking { switchInFlightWhile { LiveRoomsSwitchUtils.clear() }.await() })
        assertNull(LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value)
        val prefs = AppContextHolder.getContext()
            .getSharedPreferences("LiveRoomInfo_${UserSession.getVzid()}_V1", Context.MODE_PRIVATE)
        assertEquals("", prefs.getString("info", ""))
    }
}
