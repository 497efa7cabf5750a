/*
 * Connects the short-drama SDK's callbacks to the app. A locked episode fetches the points config,
 * shows the inquiry dialog, reports the unlock and then confirms or cancels through the SDK
 * callback. Play events from the drama and draw feeds become watch-record uploads, a home item
 * click opens the details screen, and failed ad requests are only logged. Each factory call
 * returns a new listener object, and they share only the upload scope.
 */
package ad.quavomex

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.share.ActivityStack
import app.share.Logger
import app.share.ToastUtils
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import quavomex.QuavomexManager
import vzan.live.chuan_shan_jia.activity.ShortPlayDetailsActivity
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean
import vzan.live.chuan_shan_jia.dialog.AdvertisementInquiryDialog
import vzan.live.chuan_shan_jia.utils.DramaSignState

/** The app's answers to the short-drama SDK: unlock inquiry, watch records, opening a drama. */
object DramaAdListeners {
    private const val TAG = "DramaAdListeners"
    /**
     * SupervisorJob keeps one failed upload from cancelling the scope for later ones; the scope is
     * never cancelled, so uploads outlive the screen that started them.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Any Number is accepted, so an Int 7 becomes 7L and a Double 3.0 under "index" becomes 3; a
     * missing key, a null map or a non-number gives null.
     */
    private fun Map<String, Any>?.dramaId(): Long? = (this?.get("drama_id") as? Number)?.toLong()
    private fun Map<String, Any>?.episode(): Int? = (this?.get("index") as? Number)?.toInt()

    private fun record(map: Map<String, Any>?) {
        // Without a drama id nothing is uploaded; a missing episode is passed on as null.
        val dramaId = map.dramaId() ?: return
        // The upload's response is not inspected.
        scope.launch { QuavomexManager.uploadUpdateRecords(UpdateRecordsBean(dramaId, map.episode())) }
    }

    /**
     * A locked episode asks first: the points the unlock earns, then the inquiry; on agreement the
     * unlock is reported and the SDK unlocks the ad episodes, otherwise the unlock is cancelled.
     */
    fun unlockListener(): IDJXDramaUnlockListener = object : IDJXDramaUnlockListener {
        override fun unlockFlowStart(drama: DJXDrama, callback: IDJXDramaUnlockListener.UnlockCallback, map: MutableMap<String, Any>?) {
            // With no FragmentActivity on top there is nowhere to show the dialog, so the SDK is
            // told to cancel at once.
            val activity = ActivityStack.currentActivity() as? FragmentActivity ?: return callback.onCancel()
            // Runs in the activity's lifecycleScope, so the work stops if the activity is
            // destroyed.
            activity.lifecycleScope.launch {
                // The drama id is sent as a string.
                val points = QuavomexManager.getPointsConfig(mapOf("dramaId" to drama.id.toString()))
                val config = points.dataBean
                // A failed call or a success without data both toast the server message and
                // cancel.
                if (!points.isSuccess || config == null) {
                    ToastUtils.show(points.msg)
                    callback.onCancel()
                    return@launch
                }
                // Falls back to 2 when there is no sign bean or no count. The same number is shown
                // in the dialog, reported and passed to the SDK, so all three agree.
                val episodes = DramaSignState.getSignBean()?.adversEpisodes ?: 2
                AdvertisementInquiryDialog(activity, config, episodes).showWithResult { agreed ->
                    if (!agreed) return@showWithResult callback.onCancel()
                    // A new coroutine is needed because the dialog's result callback cannot
                    // suspend.
                    activity.lifecycleScope.launch {
                        val report = QuavomexManager.reportUnlock(QuavomexReportUnlockData(drama.id, drama.index, episodes))
                        // With episodes = 2, the SDK is asked to unlock 2 episodes of this drama.
                        if (report.isSuccess) callback.onConfirm(DJXDramaUnlockInfo(drama.id, episodes))
                        else {
                            ToastUtils.show(report.msg)
                            callback.onCancel()
                        }
                    }
                }
            }
        }
    }

    fun adListener(): IDJXAdListener = object : IDJXAdListener {
        override fun onDJXAdRequestFail(code: Int, msg: String?, map: MutableMap<String, Any>?) {
            Logger.w(TAG, "ad request failed: $code $msg")
        }
    }

    /**
     * The drama listener and the draw listener share record, so both feeds upload the same way.
     */
    fun dramaListener(): IDJXDramaListener = object : IDJXDramaListener {
        override fun onDJXVideoPlay(map: MutableMap<String, Any>?) = record(map)
    }

    fun homeListener(): IDJXDramaHomeListener = object : IDJXDramaHomeListener {
        override fun onItemClick(drama: DJXDrama, map: MutableMap<String, Any>?) {
            // The click is ignored when no activity is current.
            val activity = ActivityStack.currentActivity() ?: return
            activity.startActivity(ShortPlayDetailsActivity.createIntent(activity, drama.id, drama.index))
        }
    }

    fun drawListener(): IDJXDrawListener = object : IDJXDrawListener {
        override fun onDJXVideoPlay(map: MutableMap<String, Any>?) = record(map)
    }
}
