/*
 * Builds and shows one-off confirm/cancel dialogs, with no state kept between calls. Both
 * functions create a fresh ViewBindingDialog from the same message layout and register a bind
 * block. That block fills in the title, the message and the button labels, then attaches click
 * handlers. The functions then show the dialog. Each button dismisses the dialog before running
 * its optional callback. showStyledDialog adds colours for each button, taken as R.color ids, and
 * can hide the cancel button.
 */
package app.wxlogin

import android.content.Context
import android.text.Html
import android.view.View
import com.norvovia.R
import com.norvovia.databinding.DialogMessageBinding
import ee.ViewBindingDialog
import ud.ColorResolver

/**
 * The class has no instance members, so it is only used through its companion functions, as
 * UpdateDialog does.
 */
class MessageDialog {
    companion object {
        /**
         * 显示简单消息对话框
         * @param context 上下文
         * @param title 标题（可选，为null时不显示标题）
         * @param message 消息内容
         * @param confirmText 确认按钮文字，默认"确定"
         * @param cancelText 取消按钮文字，默认"取消"
         * @param onConfirm 确认回调（可选）
         * @param onCancel 取消回调（可选）
         * @param cancelable 是否可取消，默认false
         */
        fun showMessageDialog(
            context: Context,
            title: String? = null,
            message: String,
            confirmText: String = "确定",
            cancelText: String = "取消",
            onConfirm: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
            cancelable: Boolean = false
        ) {
            // 创建 ViewBindingDialog
            val dialog = ViewBindingDialog<DialogMessageBinding>(
                context = context,
                inflate = { inflater, parent ->
                    DialogMessageBinding.inflate(inflater, parent, false)
                }
            ).apply {
                // The cancelable flag is applied before binding, and it defaults to false, so by
                // default the buttons are the visible way to close the dialog.
                setCancelable(cancelable)
                // Views are only touched inside this block, which gets the inflated binding as its
                // argument, so all view setup for a new field belongs here.
                setOnBind { binding ->
                    // 设置标题
                    if (title != null) {
                        binding.tvTitle.text = title
                        binding.tvTitle.visibility = View.VISIBLE
                    } else {
                        // A null title uses GONE rather than INVISIBLE, so the hidden title takes
                        // no layout space and the message moves up.
                        binding.tvTitle.visibility = View.GONE
                    }

                    // 设置消息内容
                    binding.tvMessage.text = Html.fromHtml(message, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)

                    // 设置按钮文字
                    binding.btnConfirm.text = confirmText
                    // Button labels are plain text, but the message is parsed by Html.fromHtml, so
                    // tags such as <br> or <b> in it render as formatting and are not shown
                    // literally.
                    binding.btnCancel.text = cancelText

                    // 设置点击监听器
                    binding.btnConfirm.setOnClickListener {
                        // The dialog is dismissed before the callback runs, so a callback that
                        // opens a browser or another dialog does so with this one already closing.
                        dismiss()
                        onConfirm?.invoke()
                    }

                    // Cancel mirrors confirm; with a null onCancel, pressing it only closes the
                    // dialog.
                    binding.btnCancel.setOnClickListener {
                        dismiss()
                        onCancel?.invoke()
                    }
                }
            }

            // show comes after apply has registered the bind block and cancel flag, so every
            // setting is in place first.
            dialog.show()
        }

        /**
         * Follows the same flow as showMessageDialog, and adds four colour arguments and a
         * showCancel switch applied inside the bind block.
         */
        fun showStyledDialog(
            context: Context,
            title: String? = null,
            message: String,
            confirmText: String = "确定",
            cancelText: String = "取消",
            confirmBgColor: Int = R.color.checkout_confirm_bg_color,
            cancelBgColor: Int = R.color.checkout_cancel_bg_color,
            confirmTextColor: Int = R.color.white,
            cancelTextColor: Int = R.color.text_title,
            onConfirm: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
            cancelable: Boolean = false,
            showCancel: Boolean = true
        ) {
            val dialog = ViewBindingDialog<DialogMessageBinding>(
                context = context,
                inflate = { inflater, parent ->
                    DialogMessageBinding.inflate(inflater, parent, false)
                }
            ).apply {
                setCancelable(cancelable)
                setOnBind { binding ->
                    // 设置标题
                    if (title != null) {
                        binding.tvTitle.text = title
                        binding.tvTitle.visibility = View.VISIBLE
                    } else {
                        binding.tvTitle.visibility = View.GONE
                    }

                    // 设置消息内容
                    binding.tvMessage.text = Html.fromHtml(message, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)

                    // 设置按钮文字
                    binding.btnConfirm.text = confirmText
                    binding.btnCancel.text = cancelText

                    // 设置按钮颜色
                    binding.btnConfirm.setTextColor(ColorResolver.resolve(confirmTextColor))
                    // The colour arguments hold resource ids, as their R.color defaults show, and
                    // each goes through ColorResolver.resolve before it is applied.
                    binding.btnCancel.setTextColor(ColorResolver.resolve(cancelTextColor))

                    binding.btnConfirm.setSolidColor(ColorResolver.resolve(confirmBgColor))
                    binding.btnCancel.setSolidColor(ColorResolver.resolve(cancelBgColor))

                    binding.btnConfirm.refresh()
                    binding.btnCancel.refresh()

                    // 设置取消按钮显示
                    if (showCancel) {
                        binding.btnCancel.visibility = View.VISIBLE
                    } else {
                        // When showCancel is false, the cancel listener is still attached but its
                        // button is gone. With the default cancelable false, confirm is then the
                        // only visible way out.
                        binding.btnCancel.visibility = View.GONE
                    }


                    // 设置点击监听器
                    binding.btnConfirm.setOnClickListener {
                        // The same dismiss-then-callback order applies here as in
                        // showMessageDialog.
                        dismiss()
                        onConfirm?.invoke()
                    }

                    binding.btnCancel.setOnClickListener {
                        dismiss()
                        onCancel?.invoke()
                    }
                }
            }

            dialog.show()
        }
    }
}
