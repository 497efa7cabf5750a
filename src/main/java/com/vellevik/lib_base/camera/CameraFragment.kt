/*
 * Shows a hint with record and cancel buttons, and ends its host activity with a result. Pressing
 * record starts a timer set to the given duration. Pressing it again, or the timer firing, calls
 * stopRecording, which asks CameraClips for a clip in filesDir/camera. On success it returns the
 * clip as a readable content URI; on failure it returns RESULT_CANCELED.
 */
package com.vellevik.lib_base.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import camera.CameraClips
import files.FileUriUtils
import java.io.File

/**
 * 拍摄视频页：录制最长 "Duration" 秒，结果以 FileProvider 的 content URI 返回；取消则返回 RESULT_CANCELED。
 */
class CameraFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    private val stopAtLimit = Runnable { stopRecording() }
    private var recording = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // With no "Duration" argument the value is 0, so the timer is posted with no delay and
        // recording stops on the next main-loop turn.
        val duration = arguments?.getInt("Duration") ?: 0
        val hint = TextView(context).apply {
            gravity = Gravity.CENTER
            text = "拍摄视频，最长 $duration 秒"
        }
        val record = Button(context).apply { text = "录制" }
        record.setOnClickListener {
            if (recording) return@setOnClickListener stopRecording()
            recording = true
            record.text = "停止"
            hint.text = "正在录制…"
            handler.postDelayed(stopAtLimit, duration * 1000L)
        }
        val cancel = Button(context).apply { text = "取消" }
        cancel.setOnClickListener { finish(Activity.RESULT_CANCELED, null) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(hint)
            addView(record)
            addView(cancel)
        }
    }

    private fun stopRecording() {
        // Removing the timer first means a manual stop is not followed by a second stop when the
        // time limit passes.
        handler.removeCallbacks(stopAtLimit)
        recording = false
        val clip = File(requireContext().filesDir, "camera/VID_${System.currentTimeMillis()}.mp4")
        if (CameraClips.record(clip)) {
            // The read-permission flag lets the caller that receives the result open the
            // FileProvider URI.
            finish(Activity.RESULT_OK, Intent().setData(FileUriUtils.pathToUri(clip.path)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } else {
            finish(Activity.RESULT_CANCELED, null)
        }
    }

    private fun finish(resultCode: Int, data: Intent?) {
        // Once the fragment is detached there is no activity left, so the result is dropped.
        val activity = activity ?: return
        activity.setResult(resultCode, data)
        activity.finish()
    }

    override fun onDestroyView() {
        handler.removeCallbacks(stopAtLimit)
        super.onDestroyView()
    }
}
