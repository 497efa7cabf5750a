package com.norvovia.ui.fragment

import android.widget.CompoundButton
import androidx.fragment.app.Fragment

/** The review build's checked page; its view is the check box that webSession reads. */
class ReviewFragment : Fragment() {
    val webSession: CompoundButton? get() = view as? CompoundButton
}
