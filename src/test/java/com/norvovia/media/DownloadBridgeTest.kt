/*
 * Drives the page-facing download bridge end to end under Robolectric. A live-topic page is built,
 * the object registered on its WebView under the name DownloadManagerInterface is pulled out, and
 * its methods are called directly, as page script would call them. Refused requests (an empty
 * link, a plain http link) must leave no task. An accepted request shows a sheet whose start
 * button downloads the file and reports back through page script, and the bridge can then open the
 * download list. A second test only checks that the TBS-based page registers the same bridge.
 */
package com.norvovia.media

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadManagerInterface
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norvovia.R
import com.norvovia.mine.idleUntil
import com.norvovia.network.TestBackend
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.ui.web.tbs.H5TopicLiveTbsActivity
import com.norvovia.videoCache.ui.DownloadActivity
import database.DownloadStatus
import helper.DownloadHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A page's `DownloadManagerInterface` bridge against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DownloadBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val video = "https://api-host.example/files/replay-1001.mp4"

    @Test
    fun pageAddsADownloadHearsItsStatusAndOpensTheDownloadPage() {
        // The bare read of TestBackend.stub gets the backend ready before the activity can send
        // anything.
        TestBackend.stub
        val intent = Intent(app, H5TopicLiveActivity::class.java).putExtra("url", "https://shop-b.api-host.example/live/tvchat-502")
        val activity = Robolectric.buildActivity(H5TopicLiveActivity::class.java, intent).setup().get()
        val web = (activity.supportFragmentManager.fragments.first() as BaseWebViewFragment<*, *>).getWebView()!!
        // Robolectric's WebView shadow hands back the object added under that name, so the test
        // calls the bridge as JavaScript on the page would.
        val bridge = shadowOf(web).getJavascriptInterface("DownloadManagerInterface") as DownloadManagerInterface

        // With an empty url no dialog opens; idleUntil { true } runs the main looper once and
        // returns.
        bridge.addDownload("""{"url":"","key":"v0"}""")
        idleUntil { true }
        assertNull(ShadowDialog.getLatestDialog())
        // The same file over http is stopped with a warning dialog, and no task is stored.
        bridge.addDownload("""{"url":"${video.replace("https:", "http:")}","key":"v0"}""")
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(warning).message.startsWith("HTTP 链接不安全"))
        assertTrue(DownloadHelper.getAllTasks(app).isEmpty())

        bridge.addDownload("""{"url":"$video","key":"v1","title":"回放 1001"}""")
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("回放 1001", sheet.findViewById<TextView>(R.id.tv_title)!!.text)
        val start = sheet.findViewById<TextView>(R.id.btn_start_download)!!
        idleUntil { true } // the sheet starts listening before the user can tap
        start.performClick()
        // Status reaches the page as a single-quoted JSON string passed to onDownloadStatus; the
        // wait ends on the v1 report with status 3.
        idleUntil { shadowOf(web).lastEvaluatedJavascript?.contains(""""key":"v1","status":3""") == true }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("javascript:onDownloadStatus('{"))
        assertEquals("已下载", start.text)
        assertEquals(DownloadStatus.COMPLETED.ordinal, bridge.getDownloadStatus("v1"))
        // single() also proves that the two refused requests added no task.
        val file = File(DownloadHelper.getAllTasks(app).single().filePath)
        assertEquals(File(app.getExternalFilesDir(null), "downloads"), file.parentFile)
        assertEquals(300000L, file.length())

        bridge.openDownloadPage()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, opened.component!!.className)
        // The intent the bridge started is replayed into a real DownloadActivity to check its
        // list.
        val list = Robolectric.buildActivity(DownloadActivity::class.java, opened).setup().get().requireViewById<RecyclerView>(R.id.rv_downloads)
        idleUntil { list.childCount == 1 }
        assertEquals("回放 1001", list.getChildAt(0).requireViewById<TextView>(R.id.tv_task_title).text)
    }

    @Test
    fun x5PageHasTheBridgeToo() {
        val intent = Intent(app, H5TopicLiveTbsActivity::class.java).putExtra("url", "https://shop-b.api-host.example/live/tvchat-502")
        val activity = Robolectric.buildActivity(H5TopicLiveTbsActivity::class.java, intent).setup().get()
        val x5 = (activity.supportFragmentManager.fragments.first() as BaseTbsWebViewFragment<*, *>).getTbsWebView()!!
        assertTrue(shadowOf(x5.view as WebView).getJavascriptInterface("DownloadManagerInterface") is DownloadManagerInterface)
    }
}
