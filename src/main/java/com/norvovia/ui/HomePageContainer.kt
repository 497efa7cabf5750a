/*
 * Intercepts added children: when a FlutterView is added, each of its direct FlutterSurfaceView
 * children gets setZOrderOnTop(false) before the normal add runs.
 */
package com.norvovia.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterView

/**
 * FlutterView 加入时，将其中 FlutterSurfaceView 的 setZOrderOnTop 设为 false，
 * 使 Flutter 的 SurfaceView 不再置于窗口之上，原生覆盖层可以盖住 Flutter 内容。
 */
internal class HomePageContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is FlutterView) {
            // Only direct children present at add time are checked; a FlutterSurfaceView nested
            // deeper or attached later keeps its setting.
            for (i in 0 until child.childCount) {
                (child.getChildAt(i) as? FlutterSurfaceView)
                    ?.setZOrderOnTop(false)
            }
        }
        super.addView(child, index, params)
    }
}
