/*
 * Shows a single Flutter page, described by a FlutterPageSpec in the launching intent, in a
 * full-screen container. onCreate asks FlutterEngineManager for a fresh page engine and its
 * fragment and keeps the engine id. onDestroy detaches with that id, which also destroys the page
 * engine.
 */
package com.norvovia.flutter.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.norvovia.flutter.bridge.FlutterBridgeHost
import com.norvovia.flutter.bridge.FlutterBridgeHostDelegate
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.flutter.model.FlutterPageSpec

/** Shows one Flutter page full screen; the page's bridge calls go to this activity's delegate. */
class FlutterHostActivity : AppCompatActivity(), FlutterBridgeHost {

    /**
     * The delegate's close call finishes this activity.
     */
    override val flutterBridgeDelegate: FlutterBridgeHostDelegate = FlutterBridgeHostDelegate(this) { finish() }

    private var engineId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, closes the activity at once, leaving engineId
        // null so onDestroy skips the detach.
        val spec = intent.getSerializableExtra(EXTRA_PAGE_SPEC) as? FlutterPageSpec
        if (spec == null) {
            finish()
            return
        }
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        val (id, fragment) = FlutterEngineManager.attachPage(spec, this)
        engineId = id
        // commitNow attaches the Flutter fragment before onCreate returns.
        supportFragmentManager.beginTransaction().replace(container.id, fragment).commitNow()
    }

    override fun onDestroy() {
        engineId?.let { FlutterEngineManager.detachHost(it, this) }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PAGE_SPEC = "flutter_page_spec"

        fun createIntent(context: Context, spec: FlutterPageSpec): Intent =
            Intent(context, FlutterHostActivity::class.java).putExtra(EXTRA_PAGE_SPEC, spec)
    }
}
