/*
 * Robolectric tests of how the mine page handles a scanned code. setUp signs a user in, switches
 * to room 1001, grants the camera permission and attaches NativeMineFragment to a bare activity,
 * then waits until the page's view model stops loading. scan dispatches the Scan intent and
 * catches the scanner activity the page starts for a result. It then feeds a generated QR bitmap
 * to CameraFrames, runs that scanner and hands its result intent back to the host activity. The
 * tests then wait for a toast or a dialog and check the current room id, and bound checks the
 * bindings the backend stub recorded.
 */
package com.norvovia.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import camera.CameraFrames
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.norvovia.R
import com.norvovia.network.TestBackend
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.viewmodel.NativeMineViewModel
import com.norvovia.viewmodel.MineIntent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Scanning a code from the mine page binds, switches or asks first, or says it is unknown. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var vm: NativeMineViewModel

    @Before
    fun setUp() {
        // Clears any room left by an earlier test, so the switch to 1001 below starts from empty
        // state.
        LiveRoomsSwitchUtils.clear()
        signIn("13800000001")
        runBlocking { LiveRoomsSwitchUtils.doSwitch("1001") }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NativeMineFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // With the fragment as owner the provider returns the view model the fragment itself uses,
        // so its uiState shows the page's loading.
        vm = ViewModelProvider(fragment)[NativeMineViewModel::class.java]
        idleUntil { !vm.uiState.value.isLoading }
    }

    private fun qr(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Pixel index it maps to column it % 240 and row it / 240; for example, index 481 is
        // column 1, row 2, and set modules become black.
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
    }

    /** Asks the page to scan, shows [code] to the camera of the scanner screen it starts and hands back its answer. */
    private fun scan(code: String) {
        ShadowToast.reset()
        vm.dispatch(MineIntent.Scan)
        var request: Intent? = null
        // Robolectric's nextStartedActivityForResult takes the request off the shadow's queue, so
        // its intent is kept here for receiveResult later.
        idleUntil { shadowOf(activity).nextStartedActivityForResult?.also { request = it.intent } != null }
        // The frame goes into CameraFrames before the scanner activity is built and set up.
        CameraFrames.feed(qr(code))
        // The scanner's class is read from the started intent, and the scanner is built with that
        // same intent, so the test drives whatever screen the page launched.
        val scanner = Robolectric.buildActivity(Class.forName(request!!.component!!.className) as Class<Activity>, request).setup().get()
        idleUntil { scanner.isFinishing }
        assertEquals(code, shadowOf(scanner).resultIntent.getStringExtra("scan_result"))
        // Delivering the scanner's result to the host activity with RESULT_OK is the step that
        // makes the page act on the scanned text.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
    }

    /**
     * True only when the stub received a bindLiveRoom request and holds a binding whose entry ends
     * with the room id and the link, joined by pipes.
     */
    private fun bound(zbId: String, link: String) = TestBackend.stub.requests.any { it.contains("/api/bindLiveRoom") } &&
        stubs.server.MineRoutes.of(TestBackend.stub, com.google.gson.JsonObject()).bindings.any { it.endsWith("|$zbId|$link") }

    @Test
    fun codeOfTheCurrentRoomBinds() {
        val link = "https://shop-a.main-host.example/live/m/agent/bind?code=A1"
        scan(link)
        // Room 1001 is already current, so this link is expected to bind with no dialog, and the
        // room id stays 1001.
        idleUntil { ShadowToast.getTextOfLatestToast() == "绑定成功" }
        assertTrue(bound("1001", link))
        assertEquals("1001", LiveRoomsSwitchUtils.getZBId())
    }

    @Test
    fun codeOfAnotherRoomAsksThenSwitchesAndBinds() {
        val link = "https://shop-b.api-host.example/live/m/agent/bind?code=B1"
        scan(link)
        // This link belongs to room 2002's host, so a confirm dialog appears; clicking its
        // btn_confirm switches rooms before the bind.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm)!!.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "绑定成功" }
        assertEquals("2002", LiveRoomsSwitchUtils.getZBId())
        assertTrue(bound("2002", link))
    }

    @Test
    fun unknownCodeSaysSo() {
        scan("https://nowhere.example/x")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast())
        assertEquals("1001", LiveRoomsSwitchUtils.getZBId())

        // outside debug mode the test scheme is checked by the server like any other link
        scan("vzantest://nowhere.example/x")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast())
    }
}
