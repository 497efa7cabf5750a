/*
 * Exercises DownloadHelper directly, without any page. Tasks are started, and the test waits for
 * every stored task to reach a final state. It then checks the files on disk and the
 * DownloadActivity list built from the stored tasks. The first test also opens and deletes a row
 * from that list; the second checks that a partly written file is continued rather than written
 * again.
 */
package com.norvovia.media

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.R
import com.norvovia.mine.forgetFileProviderRoots
import com.norvovia.mine.idleUntil
import com.norvovia.network.TestBackend
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import database.DownloadStatus
import helper.DownloadHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The download module under the page's bridge: queue, files under downloads/, the download page. */
@RunWith(RobolectricTestRunner::class)
class DownloadQueueTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * FileProvider roots are dropped before each test so open links resolve against this test's
     * external files folder.
     */
    @Before
    fun setUp() {
        TestBackend.stub
        forgetFileProviderRoots()
    }

    /**
     * Each task's file is <id>.mp4 under downloads/ in external files, with key k-<id> and a title
     * built from the id.
     */
    private fun task(id: String, url: String) = DownloadTask(
        id = id, key = "k-$id", title = "回放 $id", url = url,
        filePath = File(File(context.getExternalFilesDir(null), "downloads"), "$id.mp4").path,
    )

    @Test
    fun taskDownloadsIntoDownloadsAndTheDownloadPageListsOpensAndDeletesIt() {
        DownloadHelper.start(context, task("t1", "https://api-host.example/files/replay-1001.mp4"))
        DownloadHelper.start(context, task("t2", "https://api-host.example/files/missing.mp4"))
        // A task that never reaches COMPLETED or FAILED makes this wait throw after idleUntil's
        // 1500 polls; t2 points at a file the server lacks and must end FAILED.
        idleUntil { DownloadHelper.getAllTasks(context).all { it.status == DownloadStatus.COMPLETED || it.status == DownloadStatus.FAILED } }

        val done = DownloadHelper.getAllTasks(context).associateBy { it.id }
        assertEquals(DownloadStatus.COMPLETED, done["t1"]!!.status)
        assertEquals(DownloadStatus.FAILED, done["t2"]!!.status)
        assertEquals(300000L, File(done["t1"]!!.filePath).length())
        assertEquals("downloads", File(done["t1"]!!.filePath).parentFile!!.name)

        val page = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        val list = page.requireViewById<RecyclerView>(R.id.rv_downloads)
        idleUntil { list.childCount == 2 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Rows are picked by title because the test does not fix the list order.
        val row = rows.single { it.requireViewById<TextView>(R.id.tv_task_title).text == "回放 t1" }
        assertTrue(row.requireViewById<TextView>(R.id.tv_task_status).text.startsWith("已下载"))

        row.requireViewById<View>(R.id.btn_task_open).performClick()
        val open = org.robolectric.Shadows.shadowOf(page).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, open.action)
        assertEquals("com.norvovia.fileprovider", open.data!!.authority)

        // Delete removes the row, the file and the stored task, leaving only t2.
        row.requireViewById<View>(R.id.btn_task_delete).performClick()
        idleUntil { list.childCount == 1 }
        assertFalse(File(done["t1"]!!.filePath).exists())
        assertEquals(listOf("t2"), DownloadHelper.getAllTasks(context).map { it.id })
    }

    @Test
    fun partlyDownloadedFileIsCompletedNotDoubled() {
        val t = task("t3", "https://api-host.example/files/replay-1001.mp4")
        // The first 1000 bytes are written in the same i % 251 pattern that the whole served file
        // is checked against below.
        File(t.filePath).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1000) { (it % 251).toByte() }) }
        DownloadHelper.start(context, t)
        idleUntil { DownloadHelper.getAllTasks(context).single { it.id == "t3" }.status == DownloadStatus.COMPLETED }
        val bytes = File(t.filePath).readBytes()
        // The file ends at the served 300000 bytes, not 301000 as it would if the full body were
        // added after the existing 1000.
        assertEquals(300000, bytes.size)
        assertTrue(bytes.withIndex().all { (i, b) -> b == (i % 251).toByte() })
        assertTrue(TestBackend.stub.requests.any { it.contains("/files/replay-1001.mp4") })
    }
}
