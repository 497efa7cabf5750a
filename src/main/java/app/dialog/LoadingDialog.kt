/*
 * Shows a loading dialog that cannot be dismissed by touching outside, with a transparent window
 * and title divider; message setters return the dialog for chaining, and message reads the current
 * text back.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.vellevik.lib_base.R
import ud.ResourceText

class LoadingDialog(context: Context) : Dialog(context) {
    private var messageView: TextView? = null

    init {
        try {
            // Hide the platform title divider, if the theme has one
            val divider = findViewById<View>(context.resources.getIdentifier("android:id/titleDivider", null, null))
            divider?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.dialog_custom_loading)
        // If the layout has no tv_text view, both setters do nothing and message stays null.
        messageView = findViewById(R.id.tv_text)
        setCanceledOnTouchOutside(false)
    }

    val message: String?
        get() = messageView?.text?.toString()

    fun setMessage(@StringRes resId: Int): LoadingDialog {
        messageView?.text = ResourceText.getString(resId)
        return this
    }

    fun setMessage(text: String?): LoadingDialog {
        messageView?.let {
            it.text = text
        }
        return this
    }

}
