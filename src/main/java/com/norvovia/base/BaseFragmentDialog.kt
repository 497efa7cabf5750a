/*
 * Base dialog fragment that owns a view binding for the life of its view. Subclasses inflate the
 * binding, then bindViews and initListeners run once the view exists, and setDialogLayout runs at
 * each start.
 */
package com.norvovia.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/** A dialog fragment with a view binding: views are bound, then listeners set, then the window sized. */
abstract class BaseFragmentDialog<VB : ViewBinding> : DialogFragment() {

    private var binding: VB? = null

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun bindViews()

    open fun initListeners() {}

    open fun setDialogLayout() {}

    fun requireBinding(): VB = binding ?: throw IllegalStateException("binding is only valid between onCreateView and onDestroyView")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateBinding(inflater, container).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        initListeners()
    }

    override fun onStart() {
        super.onStart()
        // setDialogLayout runs on every onStart, so it is applied again each time the dialog
        // returns to the foreground.
        setDialogLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views once they are destroyed; requireBinding throws
        // from then on.
        binding = null
    }
}
