/*
 * Shows a consent dialog that cannot be cancelled, and blocks use of the app until the user
 * agrees. BindingDialog drives it: inflate supplies the binding, setupViews wires every view, and
 * initData does nothing. The text offers two clickable titles that open the agreement pages. Agree
 * only proceeds while the checkbox is ticked; it records consent, notifies AppInitUtils and the
 * listener, then dismisses. Disagree counts presses through clickCount and lastClickTime, and
 * closes the host activity on the third quick press.
 */
package app.wxlogin

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvovia.R
import com.norvovia.databinding.DialogProtocolBinding
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.IntentUtils
import ee.BindingDialog
import ud.ResourceText
import app.share.ToastUtils
import app.share.UserSession

class ProtocolDialog(
    mContext: Context,
    private var listener: OnAgreeListener? = null
) : BindingDialog<DialogProtocolBinding>(
    mContext,
    R.style.BaseDialogStyle,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {

    interface OnAgreeListener {
        fun onAgreed()
    }

    /**
     * This counts the disagree presses in the current streak. Each press must come within 3000 ms
     * of the previous one to extend it.
     */
    var clickCount = 0
    /**
     * This holds the time of the last counted press in ms. Its start value of 0 makes the first
     * press always fall outside the window, which resets the count to 1.
     */
    var lastClickTime = 0L

    override fun inflate(inflater: LayoutInflater, parent: ViewGroup?): DialogProtocolBinding {
        return DialogProtocolBinding.inflate(inflater, parent, false)
    }

    override fun initData() {}

    override fun setupViews() {
        // Both the back key and a touch outside are blocked, so only the agree path dismisses the
        // dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Both strings are formatted with the app name as their argument.
        binding.tvTitle.text = ResourceText.getString(R.string.protocol_welcome_message,  ResourceText.getString(R.string.app_name))
        binding.tvContent.text = ResourceText.getString(R.string.protocol_welcome_content, ResourceText.getString(R.string.app_name))

        val color = mContext.getColor(R.color.color_main)
        // 设置协议内容
        val builder = SpannableStringBuilder()
        builder.append("更多内容, 欢迎您点击查看《用户协议》 与《隐私政策》")

        // The span is 6 characters long because 《用户协议》 has six characters including the brackets.
        // In this sentence startIndex is 13, so the span covers indices 13 to 19.
        val startIndex = builder.indexOf("《用户协议》")
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                IntentUtils.startPrivacyPolicyActivity(mContext, "https://app.example/live/page/protocol?id=com.example.live&type=userAgreement")
            }
            // This overrides the default link look with the main colour and no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(color)
                ds.isUnderlineText = false
            }
        }, startIndex, startIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Here startIndex2 is 21 and the span ends at 27, which is the end of the sentence.
        val startIndex2 = builder.indexOf("《隐私政策》")
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                IntentUtils.startPrivacyPolicyActivity(mContext, "https://app.example/live/page/protocol?id=com.example.live&type=privacyAgreement")
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(color)
                ds.isUnderlineText = false
            }
        }, startIndex2, startIndex2 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvProtocol.text = builder
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        binding.tvProtocol.movementMethod = LinkMovementMethod.getInstance()

        // 设置按钮点击事件
        binding.btnDisagree.setOnClickListener { view ->
            val currentTime = System.currentTimeMillis()

            // Example: presses at 0 s, 2 s and 4 s give counts 1, 2 and 3, and the app exits. The
            // window is measured from the previous press, not the first, so presses 2 s apart can
            // continue indefinitely.
            if (currentTime - lastClickTime < 3000) {
                // 3秒内连续点击
                clickCount++
                if (clickCount >= 3) {
                    // 连续点击3次，退出App
                    (mContext as? Activity)?.finish()
                    // This return skips updating lastClickTime and skips the toast.
                    return@setOnClickListener
                }
            } else {
                // 超过3秒，重置计数
                clickCount = 1
            }

            lastClickTime = currentTime
            // A count of 1 explains why consent is needed, and a count of 2 warns that one more
            // press exits.
            if (clickCount == 1) {
                ToastUtils.showToast("需要获取您的同意，才可继续使用。")
            } else {
                ToastUtils.showToast("再按一次退出App")
            }
        }

        binding.btnAgree.setOnClickListener { view ->
            if (binding.cbAgree.isChecked) {
                // 用户已同意协议
                UserSession.markPrivacyAgreed()
                
                // 调用AppInitUtils的状态确认方法  
                AppInitUtils.onPrivacyAgreed()

                // Consent is stored and AppInitUtils is notified before the listener runs, so the
                // listener sees consent already recorded.
                listener?.onAgreed()
                dismiss()
            } else {
                // 用户未同意协议
                ToastUtils.showToast("请先阅读并勾选同意《用户协议》和《隐私协议》")
            }
        }

        // 设置复选框状态变化监听器
        binding.cbAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.btnAgree.isEnabled = isChecked
            // Both enabled and selected follow the checkbox, and refresh is called after both are
            // set.
            binding.btnAgree.isSelected = isChecked
            binding.btnAgree.refresh()
        }
    }
}
