/*
 * Counts heartbeat requests in the test backend's request log while NativePageVisitManager marks
 * the mine page visible or hidden. Robolectric's main looper clock is moved forward instead of
 * waiting in real time. Counts are taken relative to a baseline, since the log may already hold
 * requests.
 */
package com.norvovia.mine

import com.norvovia.network.TestBackend
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.NativePageVisitManager
import com.norvovia.utils.NativePageVisitReporter
import com.norvovia.utils.NativeVisitPage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** While a native page is visible its heartbeats reach the server; hidden, they stop. */
@RunWith(RobolectricTestRunner::class)
class PageVisitHeartbeatTest {
    private fun beats() = TestBackend.stub.requests.filter { it.contains("/home/reportPageVisit") }

    /** Lets virtual time pass a second at a time (at most two intervals) until [done] holds. */
    private fun advanceUntil(done: () -> Boolean) {
        // The step count is two intervals in seconds: for an interval of 30000 ms, that is 60
        // one-second steps. The sleep lets network threads post their work before the looper is
        // idled again.
        repeat((2 * NativePageVisitReporter.HEARTBEAT_INTERVAL / 1000).toInt()) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            if (done()) return
        }
        throw AssertionError("condition not met in time")
    }

    @Before
    fun setUp() {
        // Clearing the current room means the second test starts with no room set.
        LiveRoomsSwitchUtils.clear()
    }

    @Test
    fun heartbeatsRunOnlyWhileTheMinePageIsVisible() {
        signIn("13800000001")
        runBlocking { LiveRoomsSwitchUtils.doSwitch("1001") }
        val before = beats().size

        NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, true)
        // One beat is sent as soon as the page shows, before any virtual time passes; the next
        // must follow within two intervals.
        idleUntil { beats().size == before + 1 }
        advanceUntil { beats().size == before + 2 }

        NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, false)
        val stopped = beats().size
        ShadowLooper.idleMainLooper(NativePageVisitReporter.HEARTBEAT_INTERVAL * 3, TimeUnit.MILLISECONDS)
        // Three intervals of virtual time and a short real pause give any stray beat the chance to
        // land.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(stopped, beats().size)
        assertTrue(TestBackend.stub.requests.any { it.startsWith("POST") && it.contains("/home/fetchLiveRoomInfo") })
    }

    @Test
    fun noHeartbeatWithoutARoomOrSignIn() {
        val before = beats().size
        NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, true)
        ShadowLooper.idleMainLooper(NativePageVisitReporter.HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS)
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, false)
        assertEquals(before, beats().size)
    }
}
