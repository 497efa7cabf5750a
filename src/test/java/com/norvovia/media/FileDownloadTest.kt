/*
 * Checks FileDownloadHelper.requestDownload from a bare activity. A served PDF must be saved under
 * DownloadStorage's folder and handed to the user as one chooser. The chooser's main intent views
 * the file and its single alternate intent sends it, both through a FileProvider content URI.
 * Failures end in a toast and no started activity.
 */
package com.norvovia.media

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.download.FileDownloadHelper
import app.share.DownloadStorage
import com.norvovia.mine.forgetFileProviderRoots
import com.norvovia.mine.idleUntil
import com.norvovia.network.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A file downloaded from the server opens or shares through one chooser. */
@RunWith(RobolectricTestRunner::class)
class FileDownloadTest {
    @Before
    fun setUp() {
        TestBackend.stub
        forgetFileProviderRoots()
    }

    @Test
    fun downloadedFileOpensAndSharesThroughTheFileProvider() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FileDownloadHelper.requestDownload(activity, "https://api-host.example/files/manual.pdf")
        var started: Intent? = null
        // The wait stops on either outcome, a started activity or a failure toast, so a failure is
        // reported by the next assertion instead of as a timeout.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null || ShadowToast.getTextOfLatestToast()?.startsWith("下载失败") == true }
        assertEquals(null, ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("下载失败") })

        val chooser = started!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val open = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        val uri = open.data!!
        assertEquals("content", uri.scheme)
        assertEquals("com.norvovia.fileprovider", uri.authority)
        // Read permission has to travel on the view intent, since the viewer receives only a
        // content URI.
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableArrayExtra(Intent.EXTRA_ALTERNATE_INTENTS)!!.single() as Intent
        assertEquals(Intent.ACTION_SEND, share.action)
        @Suppress("DEPRECATION")
        assertEquals(uri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // The saved name ends with _manual.pdf; only that suffix is checked, not what comes before
        // the underscore.
        val saved = DownloadStorage.downloadDir().listFiles()!!.single { it.name.endsWith("_manual.pdf") }
        assertEquals(2048L, saved.length())
    }

    @Test
    fun missingFileAndEmptyLinkOpenNothing() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FileDownloadHelper.requestDownload(activity, "")
        idleUntil { ShadowToast.getTextOfLatestToast() == "文件链接不能为空" }

        FileDownloadHelper.requestDownload(activity, "https://api-host.example/files/nothing.pdf")
        // The latest toast is still the empty-link one, so the wait looks for the failure text;
        // the server answers 404 for this file and the status code appears in the toast.
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("下载失败") == true }
        assertEquals("下载失败：HTTP 404", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
