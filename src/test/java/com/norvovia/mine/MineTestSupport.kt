package com.norvovia.mine

import android.os.Looper
import app.home.ApiService
import app.share.UserSession
import com.norvovia.network.TestBackend
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; network calls finish on other threads. */
fun idleUntil(done: () -> Boolean) {
    repeat(1500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}

/** Signs in through the app's own SMS login against the stand-in backend. */
fun signIn(phone: String) = runBlocking {
    TestBackend.stub
    ApiService.sendSmsCode(hashMapOf("phone" to phone, "app" to "vzanlive"))
    val code = TestBackend.stub.smsCode(phone)!!
    val cookie = ApiService.loginByPhone(hashMapOf("phone" to phone, "code" to code, "appid" to "com.norvovia")).dataObj!!
    UserSession.saveCookie(cookie)
}

/** FileProvider keeps its roots per authority for the process; each Robolectric test has new folders. */
fun forgetFileProviderRoots() {
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    synchronized(cache.get(null)!!) { (cache.get(null) as HashMap<*, *>).clear() }
}
