// Stand-in for Flutter's FlutterView and FlutterSurfaceView: nothing renders; the view shows the
// route stack of the engine it is attached to as text, over a plain SurfaceView.
package io.flutter.embedding.android

import android.content.Context
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.TextView
import io.flutter.embedding.engine.FlutterEngine

class FlutterSurfaceView(context: Context) : SurfaceView(context)

class FlutterView(context: Context) : FrameLayout(context) {
    private val routeText = TextView(context)
    var attachedFlutterEngine: FlutterEngine? = null
        private set

    init {
        addView(FlutterSurfaceView(context))
        addView(routeText)
    }

    fun attachToFlutterEngine(engine: FlutterEngine) {
        attachedFlutterEngine = engine
        engine.navigationChannel.listener = { routeText.text = engine.navigationChannel.routes.lastOrNull().orEmpty() }
        engine.navigationChannel.listener?.invoke()
    }

    fun detachFromFlutterEngine() {
        attachedFlutterEngine?.navigationChannel?.listener = null
        attachedFlutterEngine = null
    }
}
