// Stand-in for Flutter's FlutterFragment: shows a FlutterView attached to a cached engine.
package io.flutter.embedding.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterFragment : Fragment() {
    val flutterEngine: FlutterEngine?
        get() = arguments?.getString(ARG_CACHED_ENGINE_ID)?.let { FlutterEngineCache.getInstance().get(it) }

    /**
     * With no engine cached under the id, this stub shows an unattached FlutterView, while
     * Flutter's fragment throws IllegalStateException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FlutterView(inflater.context).also { view -> flutterEngine?.let(view::attachToFlutterEngine) }

    override fun onDestroyView() {
        (view as? FlutterView)?.detachFromFlutterEngine()
        super.onDestroyView()
    }

    class CachedEngineFragmentBuilder(private val engineId: String) {
        fun <T : FlutterFragment> build(): T {
            @Suppress("UNCHECKED_CAST")
            return FlutterFragment().apply {
                arguments = Bundle().apply { putString(ARG_CACHED_ENGINE_ID, engineId) }
            } as T
        }
    }

    companion object {
        const val ARG_CACHED_ENGINE_ID = "cached_engine_id"

        @JvmStatic
        fun withCachedEngine(engineId: String) = CachedEngineFragmentBuilder(engineId)
    }
}
