/*
 * Builds a dialog's content from the inflate function it is given, and passes the new binding to
 * the block set through setOnBind.
 */
package ee

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.vellevik.lib_base.R

/** A dialog built from an inflate function; setOnBind wires the views once they exist. */
open class ViewBindingDialog<VB : ViewBinding>(
    context: Context,
    themeResId: Int = R.style.MsgDialogThemeR16,
    private val inflate: (LayoutInflater, ViewGroup?) -> VB,
) : Dialog(context, themeResId) {

    lateinit var binding: VB
        private set

    private var onBind: ((VB) -> Unit)? = null

    /**
     * Call this before the dialog is first created; a block set later does not run for a binding
     * that already exists.
     */
    fun setOnBind(block: (VB) -> Unit) {
        onBind = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(LayoutInflater.from(context), null)
        setContentView(binding.root)
        onBind?.invoke(binding)
    }
}
