// Stand-in for the device camera: the preview frames a scanner would see are the bitmaps put here.
package camera

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentLinkedQueue

object CameraFrames {
    private val frames = ConcurrentLinkedQueue<Bitmap>()

    fun feed(frame: Bitmap) {
        frames.add(frame)
    }

    fun next(): Bitmap? = frames.poll()

    fun clear() = frames.clear()
}
