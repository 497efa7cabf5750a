/*
 * Checks MediaResultHandler's two entry points, one for picker results and one for capture
 * results, each of which answers through a callback with a list of VideoAndImageUri. The tests
 * write real files into the cache folder. They also write a small file under the VideoCompress
 * folder, named Compress_ plus the source name, and expect the handler to attach that file's path
 * to the matching video.
 */
package com.norvovia.media

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.media.MediaFileUtils
import app.media.MediaResultHandler
import app.media.VideoAndImageUri
import com.luck.picture.lib.entity.LocalMedia
import com.norvovia.mine.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Picked and recorded media come back as local files, with the compressed copy when there is one. */
@RunWith(RobolectricTestRunner::class)
class MediaResultTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun file(dir: String, name: String, size: Int) =
        File(dir, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size) { it.toByte() }) }

    private fun compressed(name: String) = file(MediaFileUtils.getFolderPath("VideoCompress"), "Compress_$name", 10)

    @Test
    fun pickedImageAndVideoComeBackWithTheCompressedVideo() {
        val photo = file(activity.cacheDir.path, "photo.jpg", 300)
        val clip = file(activity.cacheDir.path, "clip.mp4", 900)
        val clipCompressed = compressed("clip.mp4")
        // There are three picks: an image by file path, a video whose path is a content URI but
        // whose realPath is the file, and an image whose file does not exist.
        val picked = arrayListOf(
            LocalMedia().apply { path = photo.path; mimeType = "image/jpeg"; fileName = "photo.jpg"; size = 300 },
            LocalMedia().apply { path = "content://media/external/video/1"; realPath = clip.path; mimeType = "video/mp4"; fileName = "clip.mp4"; size = 900 },
            LocalMedia().apply { path = File(activity.cacheDir, "gone.jpg").path; mimeType = "image/jpeg" },
        )
        var result: ArrayList<VideoAndImageUri>? = null
        MediaResultHandler.handleSelectResult(activity, picked) { result = it }
        idleUntil { result != null }

        // Two results from three picks show the missing file is dropped; the video's uri comes
        // from realPath.
        val (image, video) = result!!
        assertEquals(2, result!!.size)
        assertEquals(Uri.fromFile(photo), image.uri)
        assertNull(image.videoCompressPath)
        assertEquals(Uri.fromFile(clip), video.uri)
        assertEquals(clipCompressed.path, video.videoCompressPath)
        assertEquals(900L, video.fileSize)
    }

    @Test
    fun recordedVideoIsCopiedAndFindsItsCompressedCopy() {
        val recorded = file(activity.cacheDir.path, "rec.mp4", 500)
        val shot = file(activity.cacheDir.path, "shot.png", 200)
        val recCompressed = compressed("rec.mp4")
        var result: ArrayList<VideoAndImageUri>? = null
        MediaResultHandler.handleCaptureResult(activity, listOf(Uri.fromFile(recorded), Uri.fromFile(shot)), true) { result = it }
        idleUntil { result != null }

        val (video, image) = result!!
        val videoCopy = File(video.uri!!.path!!)
        assertEquals(MediaFileUtils.getVideoDirectory(), videoCopy.parentFile)
        // The copy keeps the source name after a VID_ prefix, yet its compressed copy is still
        // found under Compress_rec.mp4, the source's name.
        assertTrue(videoCopy.name.startsWith("VID_") && videoCopy.name.endsWith("rec.mp4"))
        assertNotEquals(recorded, videoCopy)
        assertEquals(500L, videoCopy.length())
        assertEquals(recCompressed.path, video.videoCompressPath)
        assertEquals("video/mp4", video.mimeType)
        assertEquals(true, video.isOriginal)

        val imageCopy = File(image.uri!!.path!!)
        assertEquals(MediaFileUtils.getImageDirectory(), imageCopy.parentFile)
        // The image is copied into the image folder with its 200 bytes and gets no compressed
        // path.
        assertEquals(200L, imageCopy.length())
        assertNull(image.videoCompressPath)
    }
}
