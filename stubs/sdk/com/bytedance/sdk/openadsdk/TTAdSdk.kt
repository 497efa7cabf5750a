// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served; ads are not rebuilt):
// every feed-ad request answers "no fill".
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager

object TTAdSdk {
    private val manager = TTAdManager()

    @JvmStatic
    fun getAdManager(): TTAdManager = manager
}

class TTAdManager {
    fun createAdNative(activity: Activity): TTAdNative = TTAdNative()
}

class TTAdNative {
    interface FeedAdListener {
        fun onError(code: Int, message: String?)
        fun onFeedAdLoad(ads: MutableList<TTFeedAd?>?)
    }

    /**
     * Reports no fill at once on the caller's thread, unlike the Pangle SDK, which requests ads
     * over the network and answers later.
     */
    fun loadFeedAd(slot: AdSlot, listener: FeedAdListener) = listener.onError(NO_FILL, "no fill")

    companion object {
        const val NO_FILL = 20001
    }
}

class AdSlot private constructor() {
    /**
     * Every setter here ignores its value, so the built AdSlot carries no code id, size or count.
     */
    class Builder {
        fun setCodeId(codeId: String) = this
        fun setMediationAdSlot(slot: MediationAdSlot) = this
        fun setExpressViewAcceptedSize(widthDp: Float, heightDp: Float) = this
        fun setAdCount(count: Int) = this
        fun build() = AdSlot()
    }
}

interface TTAdDislike {
    interface DislikeInteractionCallback {
        fun onShow() {}
        fun onSelected(position: Int, value: String?, enforce: Boolean)
        fun onCancel() {}
    }
}

interface TTNativeAd {
    interface ExpressRenderListener {
        fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean)
        fun onRenderFail(view: View?, msg: String?, code: Int)
    }

    interface AdInteractionListener {
        fun onAdClicked(view: View?, ad: TTNativeAd?) {}
        fun onAdShow(ad: TTNativeAd?) {}
    }
}

/** Never handed out: no ad ever loads. */
abstract class TTFeedAd : TTNativeAd {
    abstract val mediationManager: MediationNativeManager?
    abstract val adView: View?
    abstract fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback)
    abstract fun setExpressRenderListener(listener: TTNativeAd.ExpressRenderListener)
    abstract fun render()
    abstract fun destroy()
}
