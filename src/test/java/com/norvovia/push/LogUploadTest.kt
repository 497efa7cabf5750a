/*
 * Tests that log uploads reach the sink named by the backend configuration and that AppCrashUtils
 * reports a crash while it is still handling it. event polls the stub's sinkEvents every 20 ms
 * until one has the given eventType or the timeout ends. The crash test first writes a Tinker
 * patch record, then checks that the crash marks that patch for removal.
 */
package com.norvovia.push

import appcontext.AppContextHolder
import com.google.gson.JsonObject
import com.norvovia.network.TestBackend
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.AppCrashUtils
import com.norvovia.utils.AppInitUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.tencent.tinker.loader.shareutil.SharePatchInfo
import com.tencent.tinker.lib.tinker.Tinker
import java.io.File

/** Log events reach the sink the configuration names; a crash is uploaded before the default handler. */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    private val stub get() = TestBackend.stub

    @Before
    fun setUp() {
        // Events left from earlier tests would otherwise satisfy event() without a new upload.
        stub.account.sinkEvents.clear()
    }

    private fun event(code: Int, timeoutMs: Long = 10_000): JsonObject? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // The lookup holds the list's lock, since the stub may add events while this reads.
            synchronized(stub.account.sinkEvents) { stub.account.sinkEvents.firstOrNull { it["eventType"]?.asInt == code } }
                ?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun uploadReachesTheConfiguredSink() {
        LogUploadInfoUtils.uploadInfo(7006, "42", 0L, "&event=test&url=https://a.example/x?y=1")
        val sent = event(7006)!!
        assertEquals("42", sent["tpId"].asString)
        assertEquals("&event=test&url=https://a.example/x?y=1", sent["msg"].asString)
        // the sink's path comes only from the configuration's answer
        assertTrue(stub.requests.any { it.startsWith("POST") && it.endsWith("/v1/common/sink_config") })
        assertTrue(stub.requests.any { it.startsWith("POST") && it.endsWith("/v1/common/sink") })
    }

    @Test
    fun crashIsUploadedBeforeTheDefaultHandlerAndCleansAnEarlyPatch() {
        AppInitUtils.onPrivacyAgreed()
        val patch = Tinker.with(AppContextHolder.getContext()).patchDirectory.apply { mkdirs() }
        val info = File(patch, "patch.info")
        val lock = File(patch, "info.lock")
        SharePatchInfo.rewritePatchInfoFileWithLock(info, SharePatchInfo("", "0123456789abcdef0123456789abcdef", false, false, "fp", "odex"), lock)
        // The handler runs on its own thread so the test can see the upload while the handler is
        // still running.
        val crash = Thread { AppCrashUtils.uncaughtException(Thread.currentThread(), IllegalStateException("boom-7400")) }
        crash.start()
        val sent = event(7400, 9_000)!!
        // the handler sleeps before it chains to the default one: it is still running
        assertTrue(crash.isAlive)
        assertTrue(sent["msg"].asString.contains("boom-7400"))
        // a crash this early marks the installed patch for removal
        assertTrue(SharePatchInfo.readAndCheckPropertyWithLock(info, lock).isRemoveNewVersion)
        // join waits for the handler to finish before the test ends.
        crash.join()
    }
}
