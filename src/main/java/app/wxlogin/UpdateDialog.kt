/*
 * Shows an update prompt for an UpdateVersionEntity. It downloads the APK in the activity's
 * lifecycleScope, shows progress in the update button label, then passes the file to the
 * installer. A companion flag records whether an instance exists: it is set during construction
 * and cleared when the dialog is dismissed. An upgradeStatus of 2 means a forced update. In that
 * case the close button reads close-app, and pressing it finishes every activity through
 * ActivityStack. Both update routes do nothing when detail.renewAddress is null.
 */
package app.wxlogin

import android.app.Dialog
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.vellevik.lib_base.R
import com.norvovia.bean.UpdateVersionEntity
import com.norvovia.databinding.DialogUpdateApkBinding
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.VersionUpdateUtils
import app.share.ActivityStack
import app.share.ToastUtils
import ud.ResourceText
import ud.ViewUtils

class UpdateDialog(
    activity: FragmentActivity,
    val mUpdateVersionBean: UpdateVersionEntity
) : Dialog(activity, R.style.MsgDialogThemeR16) {

    companion object {
        /**
         * This flag is shared by all instances. It is true from construction until the dismiss
         * listener clears it, whether or not show() has been called.
         */
        private var showing = false

        fun isShowing(): Boolean = showing
    }

    /**
     * The binding is inflated lazily with the activity's inflater, and is first used by
     * setContentView in init.
     */
    val binding: DialogUpdateApkBinding by lazy { DialogUpdateApkBinding.inflate(activity.layoutInflater) }


    init {
        showing = true
        
        setCancelable(false)
        setContentView(binding.root)
        setOnDismissListener { showing = false }

        // A missing download address returns before any view changes, so the button stays usable.
        binding.btnUpdate.setOnClickListener { view ->
            val renewAddress = mUpdateVersionBean.detail?.renewAddress ?: return@setOnClickListener
            // Hiding close and disabling update during a download means only one download runs,
            // and the dialog can't be closed mid-download.
            binding.btnClose.visibility = View.GONE
            binding.btnUpdate.isEnabled = false
            binding.btnUpdate.text = "下载中..."
            // On success, the file is installed and the dialog dismissed. On error, the controls
            // are restored. Progress updates the label; for example, 42 shows 已下载42%.
            VersionUpdateUtils.downloadFile(
                scope = activity.lifecycleScope,
                fileUrl = renewAddress,
                savePath = "example_update_v${mUpdateVersionBean.detail?.version}.apk",
                onComplete = { file ->
                    binding.btnUpdate.text = "下载完成"
                    VersionUpdateUtils.installAPK(file)
                    dismiss()
                },
                onError = { error ->
                    ToastUtils.showToast(error)
                    binding.btnClose.visibility = View.VISIBLE
                    binding.btnUpdate.isEnabled = true
                    binding.btnUpdate.text = "立即更新"
                    if (mUpdateVersionBean.upgradeStatus == 2) {
                        // 强制升级
                        setCancelable(false)
                        // After a failed download in a forced update, the close-app state is
                        // applied again, so the user can retry or quit the app.
                        setCanceledOnTouchOutside(false)
                        binding.btnClose.text = ResourceText.getString(com.norvovia.R.string.close_app)
                        ViewUtils.setVisible(binding.btnClose)
                    }
                },
                onProgress = { progress ->
                    binding.btnUpdate.text = "已下载${progress}%"
                }
            )
        }
        
        // 设置关闭按钮点击事件
        binding.btnClose.setOnClickListener { _ ->
            if (mUpdateVersionBean.upgradeStatus == 2) {
                //强制升级
                dismiss()
                // For a forced update, declining means leaving: the dialog is dismissed, then
                // every activity in ActivityStack is finished.
                ActivityStack.finishAll()
            } else {
                //非强制升级
                dismiss()
            }
        }

        binding.tvBrowserUpdate.text = getClickHere()
        binding.tvBrowserUpdate.setOnClickListener { view ->
            val renewAddress = mUpdateVersionBean.detail?.renewAddress ?: return@setOnClickListener
            // Confirmation goes through MessageDialog, and only confirm opens the external
            // browser.
            MessageDialog.showMessageDialog(
                activity,
                "提示",
                "是否打开外部浏览器更新？",
                "确定",
                "取消",
                onConfirm = {
                    IntentUtils.jumpToBrowserUpdate(activity, renewAddress)
                },
                onCancel = {}
            )
        }

        
        // 设置版本更新信息
        if (mUpdateVersionBean.upgradeStatus == 2) {
            // The forced state is applied once at construction; non-forced updates keep the
            // layout's own close button.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            binding.btnClose.text = ResourceText.getString(com.norvovia.R.string.close_app)
            ViewUtils.setVisible(binding.btnClose)
        }

        // When detail is null, the version and content views keep their layout defaults.
        mUpdateVersionBean.detail?.let { data ->
            binding.tvVersion.text = ResourceText.getString(com.norvovia.R.string.version) + " " + data.version
            binding.tvContent.text = data.renewContent
        }
    }

    /**
     * Only 请点击这里 is styled. It starts at index 6 and ends at 11 in the 11-character text, which
     * gives blue colour plus underline.
     */
    fun getClickHere(): SpannableString {
        val content = "更新遇到问题请点击这里"
        val spannableString = SpannableString(content)
        
        // 找到"请点击这里"的位置（从第7个字符到第11个字符）
        val startIndex = content.indexOf("请点击这里")
        val endIndex = startIndex + "请点击这里".length
        
        // If the phrase were missing, indexOf would return -1 and the text would be returned
        // unstyled.
        if (startIndex >= 0) {
            // 设置蓝色字体颜色
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#3D7EFF")),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            // 设置下划线
            spannableString.setSpan(
                UnderlineSpan(),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        
        return spannableString
    }
}
