/*
 * A bottom sheet asks whether to watch a rewarded video to unlock episodes, and shows the points
 * on offer when points are enabled. Callers open it with showWithResult, which reports true on
 * confirm and false on any other dismissal, or with showWithConfirm, which reports confirmation
 * only. The handled flag is set before the confirm button dismisses the sheet. This lets the
 * shared dismiss listener tell confirmation apart from closing, back or outside taps. On those it
 * runs the cancel callback and, by default, finishes the current activity.
 */
package vzan.live.chuan_shan_jia.dialog

import android.content.Context
import android.view.LayoutInflater
import app.share.ActivityStack
import app.share.ClickGuard
import com.google.android.material.bottomsheet.BottomSheetDialog
import ud.ViewUtils
import vzan.live.chuan_shan_jia.R
import vzan.live.chuan_shan_jia.bean.QuavomexPointsConfigBean
import vzan.live.chuan_shan_jia.databinding.DialogAdvertisementInquiryViewBinding
import vzan.live.chuan_shan_jia.utils.DramaSignState

class AdvertisementInquiryDialog(
    context: Context,
    val data: QuavomexPointsConfigBean,
    unlockEpisodes: Int = DramaSignState.getSignBean()?.adversEpisodes ?: 2,
    private val finishActivityOnDismiss: Boolean = true
) : BottomSheetDialog(context, R.style.QuavomexTransparentBottomSheetStyle) {
    private val binding by lazy { DialogAdvertisementInquiryViewBinding.inflate(LayoutInflater.from(context)) }
    /**
     * A no-op until one of the show methods replaces it.
     */
    private var onConfirm: () -> Unit = {}
    /**
     * Stays null under showWithConfirm, so a dismissal without confirming then only finishes the
     * activity, if enabled.
     */
    private var onCancel: (()-> Unit)? = null
    private var handled = false

    init {
        setContentView(binding.root)

        // Runs on every dismissal, including the one the confirm button triggers, which is why
        // handled must already be true by then.
        setOnDismissListener {
            if (!handled) {
                onCancel?.invoke()
                if (finishActivityOnDismiss) {
                    ActivityStack.currentActivity()?.finish()
                }
            }
        }
        binding.btnClose.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            dismiss()
        }
        binding.btnConfirm.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            if (onCancel == null)
                handled = true
            handled = true
            // The callback runs before dismiss, so it fires before the activity-finishing branch
            // is evaluated.
            onConfirm()
            dismiss()
        }

        // 填充积分信息
        bindPoints(data)

        // With no sign bean the count falls back to 2, so the label reads with 2 episodes.
        binding.tvUnlockEpisodes.text = String.format("看激励视频解锁 %s 集剧情", unlockEpisodes)
    }

    /**
     * 展示对话框，并监听用户结果
     * @param onResult true=确认看广告, false=取消
     */
    fun showWithResult(onResult: (Boolean) -> Unit) {
        onConfirm = { onResult(true) }   // 用户点“确认看广告”
        onCancel = {onResult(false)}
        this@AdvertisementInquiryDialog.show()
    }
    /**
     * 展示对话框，并监听用户确认
     */
    fun showWithConfirm(onOkClick: () -> Unit) {
        onConfirm = onOkClick   // 用户点“确认”
        this@AdvertisementInquiryDialog.show()
    }

    fun bindPoints(points: QuavomexPointsConfigBean) {
        binding.tvPoints.text = String.format("还可获得 %s %s", points.integralCount, points.title)
        // The line shows only when isOpenIntegral is exactly true; null hides it.
        ViewUtils.setVisible(binding.tvPoints, points.isOpenIntegral == true)
    }
}
