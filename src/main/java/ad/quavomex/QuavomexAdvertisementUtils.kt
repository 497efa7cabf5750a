/*
 * Loads a single feed ad through the TTAdSdk and shows it inside a fragment's ad container. The
 * AdvertisementController drives this. It is stored as a view tag on the content container and
 * registered as an observer of the fragment's view lifecycle. Its load coroutine waits for the SDK
 * state, then the mediation state, then a measured width. It then requests the ad and renders it
 * either as an express ad or as a view built locally. Its `isCurrent` is checked again after every
 * suspension. Its `destroy` can be called more than once and releases the ad, job, views and
 * observer.
 */
package ad.quavomex

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.share.Logger
import com.bytedance.sdk.djx.utils.UIUtil
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import java.util.concurrent.CancellationException
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import ud.ViewUtils
import vzan.live.chuan_shan_jia.R
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment
import vzan.live.chuan_shan_jia.utils.DramaSignState
import vzan.live.chuan_shan_jia.utils.AdSdkState

object QuavomexAdvertisementUtils {

    private const val channelZhihui = "zhihuibianmin"
    private const val channelZhongyu = "zhongyulive"
    private const val channelYuhui = "yuhuiyida"
    private const val channelYanzhen = "yanzhenxuan"
    private const val channelShiguang = "shiguangyueji"
    private const val TAG = "QuavomexAdvertisement ==>"
    @Suppress("SameParameterValue")
    private const val widthDp: Int = 375
    @Suppress("SameParameterValue")
    private const val heightDp: Int = 60

    /**
     * Wraps the callback-based `loadFeedAd` as a suspend call. It returns the first ad, or null
     * when the list is null or empty. A load error is thrown as an IllegalStateException carrying
     * the code and message.
     */
    suspend fun getAdvertisementView(
        context: Activity,
        @Suppress("SameParameterValue") widthDp: Float = 0f,
        @Suppress("SameParameterValue") heightDp: Float = 0f,
    ): TTFeedAd? = suspendCancellableCoroutine { continuation ->
        Logger.info(TAG, "getAdvertisementView act = ${context::class.java.simpleName} widthDp = $widthDp heightDp = $heightDp")
        val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(context)

        adNative.loadFeedAd(buildAdSlot(widthDp, heightDp), object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.error(TAG, "getAdvertisementView onError code = $code msg = $message")
                // The callback can arrive after the caller was cancelled, so it resumes only while
                // the continuation is active.
                if (continuation.isActive) {
                    continuation.resumeWithException(IllegalStateException("code = $code msg = $message"))
                }
            }

            override fun onFeedAdLoad(ads: MutableList<TTFeedAd?>?) {
                Logger.info(TAG, "getAdvertisementView onFeedAdLoad")
                if (continuation.isActive) {
                    // Only one ad is returned, so every extra one is destroyed. For example, with
                    // three ads the ones at index 1 and 2 are released.
                    ads.orEmpty().drop(1).forEach { it?.destroy() }
                    val firstAd = ads?.firstOrNull()
                    // If cancellation wins the race with this resume, the lambda destroys the ad
                    // so it is not left unreleased.
                    continuation.resume(firstAd) {
                        firstAd?.destroy()
                    }
                } else {
                    // Nobody is waiting any more, so every ad in the list is released.
                    ads.orEmpty().forEach { it?.destroy() }
                }
            }
        })
    }

    /**
     * Asks for one ad. A height of 0 is what the controller passes, so only the width constrains
     * the express view.
     */
    private fun buildAdSlot(
        widthDp: Float,
        heightDp: Float,
    ): AdSlot = AdSlot.Builder()
        .setCodeId("")
        .setMediationAdSlot(buildMediationSlot())
        .setExpressViewAcceptedSize(widthDp, heightDp)
        .setAdCount(1)
        .build()

    private fun buildMediationSlot(): MediationAdSlot = MediationAdSlot.Builder()
        .setExtraObject("show_adn_load_error_detail", true)
        .build()

    @Suppress("DEPRECATION")
    private fun removeFromParent(view: View?) {
        // Adding a view that already has a parent throws on Android, so callers detach it first. A
        // null view or a parent that is not a ViewGroup is a no-op.
        val parent = view?.parent
        if (parent is ViewGroup) parent.removeView(view)
    }

    class AdvertisementController(
        private val fragment: HomeShortVideoFragment,
        private val rootView: View,
        private val adGroup: FrameLayout,
        private val adContent: FrameLayout,
    ) : DefaultLifecycleObserver {

        /**
         * Captured once at construction, so later `isCurrent` checks compare against the value
         * from when this controller was created.
         */
        private val fragmentId = fragment.sequence
        private var destroyed = false
        private var loadJob: Job? = null
        private var feedAd: TTFeedAd? = null

        /**
         * Returns false once `destroy` has run or the fragment check fails. Every step after a
         * suspension relies on this to stop.
         */
        fun isCurrent(): Boolean {
            return !destroyed && fragment.isStillVisibleFor(fragmentId, rootView)
        }

        fun startLoading() {
            // The group stays hidden until content has actually been added.
            ViewUtils.hide(adGroup)
            adGroup.findViewById<View>(R.id.ivCloseAdvertisement)?.setOnClickListener {
                destroy()
            }
            // Tied to the view lifecycle scope, so the job is cancelled along with the fragment's
            // view.
            loadJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                // Each wait returns false after its retry limit, which ends the load.
                if (!awaitSdkInit()) return@launch
                if (!isCurrent()) return@launch
                if (!awaitMediationInit()) return@launch
                if (!isCurrent()) return@launch
                val activity = fragment.activity ?: return@launch

                val adGroupWidth = awaitAdGroupWidth(fragment)
                if (adGroupWidth <= 0) return@launch
                if (!isCurrent()) return@launch
                // For example, 1080 px at a density of 3.0 gives 360 dp as the accepted express
                // width.
                val adWidthDp = UIUtil.px2dp(adGroupWidth).toFloat()
                val ad = try {
                    getAdvertisementView(activity, adWidthDp, heightDp = 0f)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.error(TAG, "信息流请求失败：$e")
                    return@launch
                } ?: return@launch
                // The ad is stored before the `isCurrent` check so that `destroy` below can
                // release it.
                feedAd = ad

                if (!isCurrent()) {
                    destroy()
                    return@launch
                }
                attachContainers(adGroup, adContent)
                ad.setDislikeCallback(
                    activity,
                    DislikeCallbackAdapter { destroy() },
                )
                val mediationManager = ad.mediationManager ?: return@launch
                // Express ads are rendered by the SDK into `adContent` through the listener. Other
                // ads are turned into a view here.
                if (mediationManager.isExpress()) {
                    ad.setExpressRenderListener(
                        ExpressRenderListener(
                            container = adContent,
                            feedAd = ad,
                            isCurrent = ::isCurrent,
                            destroyAd = ::destroy,
                        )
                    )
                    ad.render()
                } else {
                    val renderedView = FeedAdViewBuilder.createView(
                        feedAd = ad,
                        context = activity,
                        monitorView = null,
                        listener = NoOpAdListener(),
                    ) ?: return@launch
                    if (!isCurrent()) return@launch
                    // The built view may still have a parent, so it is detached before being
                    // added.
                    removeFromParent(renderedView)
                    adContent.removeAllViews()
                    adContent.addView(renderedView)
                    ViewUtils.show(adGroup)
                }
            }
        }

        /**
         * Guarded by `destroyed`, so repeated calls from the close button, dislike, lifecycle or a
         * replacing controller do nothing. The container is cleared only if its tag still points
         * to this controller, so another controller's views stay untouched.
         */
        fun destroy() {
            if (destroyed) return
            destroyed = true
            loadJob?.cancel()
            feedAd?.destroy()
            feedAd = null
            if (adContent.getTag(R.id.flAdvertisementContent) === this) {
                adContent.removeAllViews()
                ViewUtils.hide(adGroup)
                adContent.setTag(R.id.flAdvertisementContent, null)
            }
            fragment.viewLifecycleOwnerLiveData.value?.lifecycle?.removeObserver(this)
        }

        /**
         * When the view lifecycle reaches ON_DESTROY, the controller cleans up.
         */
        override fun onDestroy(owner: LifecycleOwner) = destroy()
    }

    fun attachAdvertisement(fragment: HomeShortVideoFragment) {
        // the checked value is empty, so this always returns here
        if ("".isBlank()) return
        val view = fragment.view ?: return
        val adGroup = view.findViewById<FrameLayout>(R.id.flAdvertisementGroup) ?: return
        val adContent = view.findViewById<FrameLayout>(R.id.flAdvertisementContent) ?: return
        // The old controller is destroyed while the tag still names it, so it clears its own
        // views. Only then is the new controller stored.
        val oldController = adContent.getTag(R.id.flAdvertisementContent) as? AdvertisementController
        oldController?.destroy()
        val controller = AdvertisementController(fragment, view, adGroup, adContent)
        adContent.setTag(R.id.flAdvertisementContent, controller)
        // The observer is registered before loading starts, so a view destroyed mid-load still
        // triggers `destroy`.
        fragment.viewLifecycleOwner.lifecycle.addObserver(controller)
        controller.startLoading()
    }

    fun releaseAdvertisement(
        fragment: HomeShortVideoFragment,
    ) {
    }

    private fun attachContainers(
        adGroup: FrameLayout,
        adContent: FrameLayout,
    ) {
    }

    /**
     * Starts initialisation on the first pass only, then polls once a second for up to 10
     * attempts, about 10 s. For example, if the state turns true after 2.5 s, the fourth check
     * exits the loop. It returns the final state.
     */
    private suspend fun awaitSdkInit(): Boolean = withContext(Dispatchers.Main) {
        var attempts = 0
        while (AdSdkState.initializedState().value != true && attempts < 10) {
            if (attempts == 0) AdSdkState.initialize()
            attempts += 1
            delay(1_000)
        }
        AdSdkState.initializedState().value == true
    }

    /**
     * Same polling as `awaitSdkInit`, but over DramaSignState: one initialise call, then up to 10
     * checks a second apart.
     */
    private suspend fun awaitMediationInit(): Boolean = withContext(Dispatchers.Main) {
        var attempts = 0
        while (DramaSignState.initializedState().value != true && attempts < 10) {
            if (attempts == 0) DramaSignState.initialize()
            attempts += 1
            delay(1_000)
        }
        DramaSignState.initializedState().value == true
    }

    /**
     * Reads the width once right away, then retries up to 5 times a second apart. A missing
     * fragment view counts as 0, and a result of 0 or less makes the caller give up.
     */
    private suspend fun awaitAdGroupWidth(
        fragment: HomeShortVideoFragment,
    ): Int = withContext(Dispatchers.Main) {
        var attempts = 0
        var width = fragment.view?.findViewById<View>(R.id.viewAdvertisementGroupWidth)?.width ?: 0
        while (width <= 0 && attempts < 5) {
            attempts += 1
            delay(1_000)
            width = fragment.view?.findViewById<View>(R.id.viewAdvertisementGroupWidth)?.width ?: 0
        }
        width
    }
}
