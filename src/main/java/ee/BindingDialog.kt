/*
 * Inflates a subclass's view binding in onCreate, sets it as the dialog's content and sizes the
 * window, then runs setupViews before initData.
 */
package ee

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/** A dialog whose content is a view binding; the subclass inflates it and wires its views. */
abstract class BindingDialog<VB : ViewBinding>(
    protected val mContext: Context,
    themeResId: Int,
    private val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
) : Dialog(mContext, themeResId) {

    /**
     * Assigned only in onCreate, so reading it before the dialog is first created throws.
     */
    lateinit var binding: VB
        private set

    abstract fun inflate(inflater: LayoutInflater, parent: ViewGroup?): VB

    abstract fun initData()

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(LayoutInflater.from(context), null)
        setContentView(binding.root)
        window?.setLayout(width, height)
        setupViews()
        initData()
    }
}
