// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served). The drama home, the feed
// and the drama detail are plain views listing what the app asked for; the catalogue comes from the
// backend stand-in (GET <norvovia.backend>/djx/dramas, /djx/drama?id=). Episodes past the free
// count ask the app's unlock listener; what it unlocks is kept for the process.
package com.bytedance.sdk.djx

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

object DJXSdk {
    private val factory = object : IDJXWidgetFactory {
        override fun createDramaDetail(params: DJXWidgetDramaDetailParams): IDJXWidget = DJXWidget(DramaDetailFragment(params))
        override fun createDramaHome(params: DJXWidgetDramaHomeParams): IDJXWidget = DJXWidget(DramaHomeFragment(params))
        override fun createDraw(params: DJXWidgetDrawParams): IDJXWidget = DJXWidget(DrawFragment(params))
    }
    private val service = object : IDJXService {}

    @JvmStatic
    fun factory(): IDJXWidgetFactory = factory

    @JvmStatic
    fun service(): IDJXService = service
}

private class DJXWidget(private val content: DJXPage) : IDJXWidget {
    override fun getFragment(): Fragment = content
    /**
     * An empty body here, whereas the SDK's widget releases its player and page on destroy.
     */
    override fun destroy() = Unit
    override fun openDramaGallery() = content.openGallery()
}

/** The catalogue, read from the backend stand-in off the main thread. */
internal object DJXContent {
    private val main = Handler(Looper.getMainLooper())

    fun dramas(onResult: (List<DJXDrama>) -> Unit) = load("/djx/dramas", onResult) { json ->
        JSONArray(json).let { array -> (0 until array.length()).map { drama(array.getJSONObject(it)) } }
    }

    fun drama(id: Long, onResult: (DJXDrama?) -> Unit) = load("/djx/drama?id=$id", onResult) { drama(JSONObject(it)) }

    private fun drama(json: JSONObject) = DJXDrama().apply {
        id = json.getLong("id")
        title = json.optString("title")
        coverImage = json.optString("coverImage")
        total = json.optInt("total")
    }

    private fun <T> load(path: String, onResult: (T) -> Unit, parse: (String) -> T?) {
        val backend = System.getProperty("norvovia.backend")
        Thread {
            val value = runCatching {
                val connection = URL(backend + path).openConnection() as HttpURLConnection
                connection.inputStream.bufferedReader().use { it.readText() }.let(parse)
            }.getOrNull()
            @Suppress("UNCHECKED_CAST")
            main.post { onResult((value ?: if (path == "/djx/dramas") emptyList<DJXDrama>() else null) as T) }
        }.start()
    }
}

internal abstract class DJXPage : Fragment() {
    open fun openGallery() = Unit

    fun text(parent: ViewGroup, value: String, onClick: (() -> Unit)? = null): TextView =
        TextView(parent.context).apply {
            text = value
            setTextColor(Color.BLACK)
            setPadding(24, 16, 24, 16)
            onClick?.let { click -> setOnClickListener { click() } }
            parent.addView(this)
        }

    fun info(drama: DJXDrama, index: Int): MutableMap<String, Any> =
        mutableMapOf("drama_id" to drama.id, "index" to index, "title" to drama.title.orEmpty())
}

/** The drama home: the app's override layout djx_drama_home when present, its list filled with dramas. */
internal class DramaHomeFragment(private val params: DJXWidgetDramaHomeParams) : DJXPage() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val res = inflater.context.resources
        val pkg = inflater.context.packageName
        val layout = res.getIdentifier("djx_drama_home", "layout", pkg)
        val root = if (layout != 0) inflater.inflate(layout, container, false) else ScrollView(inflater.context).apply {
            addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; id = View.generateViewId() })
        }
        val list = root.findViewById<ViewGroup>(res.getIdentifier("djx_drama_list", "id", pkg))
            ?: (root as ViewGroup).getChildAt(0) as ViewGroup
        DJXContent.dramas { dramas ->
            dramas.forEach { drama -> text(list, drama.title.orEmpty()) { params.listener?.onItemClick(drama, info(drama, 1)) } }
        }
        return root
    }
}

/** The recommended feed: one row per drama, the first one playing. */
internal class DrawFragment(private val params: DJXWidgetDrawParams) : DJXPage() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        DJXContent.dramas { dramas ->
            dramas.forEach { drama -> text(list, "${drama.title} 第1集") }
            dramas.firstOrNull()?.let { drama ->
                params.listener?.onDJXVideoPlay(info(drama, 1))
            }
        }
        return ScrollView(inflater.context).apply { addView(list) }
    }
}

/** One drama's player: the episode playing (or locked), and its episode gallery. */
internal class DramaDetailFragment(private val params: DJXWidgetDramaDetailParams) : DJXPage() {
    private val config: DJXDramaDetailConfig get() = params.detailConfig
    private var drama: DJXDrama? = null
    private lateinit var title: TextView
    private lateinit var episode: TextView
    private lateinit var gallery: LinearLayout
    private var galleryPending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        title = text(root, "")
        episode = text(root, "")
        gallery = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL; visibility = View.GONE }
        root.addView(gallery)
        DJXContent.drama(params.id) { loaded ->
            if (view == null || loaded == null) return@drama
            drama = loaded
            title.text = loaded.title
            (1..loaded.total).forEach { index -> text(gallery, "第${index}集") { play(index) } }
            play(params.index)
            if (galleryPending) openGallery()
        }
        return root
    }

    override fun openGallery() {
        val drama = drama ?: run { galleryPending = true; return }
        galleryPending = false
        gallery.visibility = View.VISIBLE
        config.listener?.onDramaGalleryShow(info(drama, drama.index))
    }

    private fun play(index: Int) {
        val drama = drama ?: return
        drama.index = index
        if (index > config.freeSet && index !in unlocked[drama.id].orEmpty()) {
            episode.text = "第${index}集未解锁"
            config.unlockListener?.unlockFlowStart(drama, object : IDJXDramaUnlockListener.UnlockCallback {
                override fun onConfirm(info: DJXDramaUnlockInfo) {
                    unlocked.getOrPut(drama.id) { mutableSetOf() } += index until index + maxOf(info.lockSet, 1)
                    config.unlockListener?.unlockFlowEnd(drama, true, info(drama, index))
                    if (view != null) play(index)
                }

                override fun onCancel() {
                    config.unlockListener?.unlockFlowEnd(drama, false, info(drama, index))
                }
            }, info(drama, index))
            return
        }
        episode.text = "正在播放 第${index}集"
        config.listener?.onDJXVideoPlay(info(drama, index))
    }

    companion object {
        private val unlocked = HashMap<Long, MutableSet<Int>>()
    }
}
