package com.vellevik.lib_base.camera

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Stand-in for the camera capture page (the camera can't run here): it shows what it was asked
 * to capture; leaving it returns no media, as a cancelled capture does.
 */
class CameraFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = "拍摄视频，最长 ${arguments?.getInt("Duration") ?: 0} 秒"
        }
}
