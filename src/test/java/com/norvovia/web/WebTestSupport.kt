package com.norvovia.web

import android.os.Looper
import app.home.ApiService
import app.share.UserSession
import com.norvovia.network.TestBackend
import com.norvovia.utils.LiveRoomsSwitchUtils
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (network calls finish on background threads). */
fun idleUntil(done: () -> Boolean = { true }) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}

/** Signs in through the stand-in backend by SMS code and switches to [room]. */
fun signIn(phone: String = "13800000001", room: String = "1001") = runBlocking {
    TestBackend.stub
    ApiService.sendSmsCode(hashMapOf("phone" to phone))
    val cookie = ApiService.loginByPhone(hashMapOf("phone" to phone, "code" to TestBackend.stub.smsCode(phone)!!)).data!!
    UserSession.saveCookie(cookie)
    LiveRoomsSwitchUtils.doSwitch(room)
    cookie
}

private var guardJumps = 0L

/** Opens of a topic page within 2 s of the last one (in any test of this JVM) are ignored: move the virtual clock past it. */
fun passTopicOpenGuard() {
    guardJumps++
    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(guardJumps))
}
