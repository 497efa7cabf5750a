package ad.quavomex

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

/** A dislike choice closes the ad. */
class DislikeCallbackAdapter(private val onDislike: () -> Unit) : TTAdDislike.DislikeInteractionCallback {
    override fun onSelected(position: Int, value: String?, enforce: Boolean) = onDislike()
}

/** A rendered express ad goes into the container while its request is current; a failed render drops the ad. */
class ExpressRenderListener(
    private val container: FrameLayout,
    private val feedAd: TTFeedAd,
    private val isCurrent: () -> Boolean,
    private val destroyAd: () -> Unit,
) : TTNativeAd.ExpressRenderListener {
    override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
        val adView = view ?: feedAd.adView ?: return destroyAd()
        if (!isCurrent()) return destroyAd()
        (adView.parent as? android.view.ViewGroup)?.removeView(adView)
        container.removeAllViews()
        container.addView(adView)
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) = destroyAd()
}

object FeedAdViewBuilder {
    /** A self-rendered feed ad shows its own view. */
    fun createView(feedAd: TTFeedAd, context: Activity, monitorView: View?, listener: TTNativeAd.AdInteractionListener): View? =
        feedAd.adView
}

class NoOpAdListener : TTNativeAd.AdInteractionListener
