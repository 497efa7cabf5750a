/*
 * Polls camera frames on the main thread while the activity is resumed and decodes each with
 * ZXing, limited to QR codes. onResume starts the loop. Each run either returns the first decoded
 * text as the result and finishes, or schedules itself again. onPause removes the pending run, so
 * no frame is read while paused.
 */
package com.norvovia.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import camera.CameraFrames
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/** 扫码页：逐帧识别相机画面中的二维码，结果以 "scan_result" 返回。 */
open class ScannerActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE), DecodeHintType.TRY_HARDER to true))
    }
    private val scanFrame = object : Runnable {
        override fun run() {
            // A null frame from CameraFrames and a failed decode are treated alike: another
            // attempt runs after FRAME_INTERVAL.
            val text = CameraFrames.next()?.let { decode(it) }
            if (text != null) {
                setResult(Activity.RESULT_OK, Intent().putExtra("scan_result", text))
                finish()
            } else {
                handler.postDelayed(this, FRAME_INTERVAL)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "将二维码放入框内，即可自动扫描"
        })
    }

    override fun onResume() {
        super.onResume()
        handler.post(scanFrame)
    }

    override fun onPause() {
        handler.removeCallbacks(scanFrame)
        super.onPause()
    }

    /**
     * Copies the bitmap's ARGB pixels into a luminance source, with a row stride equal to the
     * width. Any decoding exception, such as no code found, becomes null.
     */
    private fun decode(frame: Bitmap): String? {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val source = RGBLuminanceSource(frame.width, frame.height, pixels)
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (_: Exception) {
            null
        } finally {
            // decodeWithState keeps state between calls, so the reader is reset after every frame,
            // whether or not it decoded.
            reader.reset()
        }
    }

    companion object {
        /**
         * Delay in milliseconds between frames: 100 ms, so at most about ten attempts a second.
         */
        private const val FRAME_INTERVAL = 100L
    }
}
