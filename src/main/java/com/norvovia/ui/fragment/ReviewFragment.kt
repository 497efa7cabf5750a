package com.norvovia.ui.fragment

import android.widget.CompoundButton
import androidx.fragment.app.Fragment

/** The review build's checked page; its view is the check box that checkBox reads. */
class ReviewFragment : Fragment() {
    val checkBox: CompoundButton? get() = view as? CompoundButton
}
