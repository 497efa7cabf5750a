// Stand-in for the device camera's video recording: the clip it records is the file handed to it here.
package camera

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

object CameraClips {
    private val clips = ConcurrentLinkedQueue<File>()

    fun feed(clip: File) {
        clips.add(clip)
    }

    /** Writes the next clip handed over into [output]; false when the camera recorded nothing. */
    fun record(output: File): Boolean {
        val clip = clips.poll() ?: return false
        clip.copyTo(output, overwrite = true)
        return true
    }
}
