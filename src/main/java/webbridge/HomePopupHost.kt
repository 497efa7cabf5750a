package webbridge

import androidx.fragment.app.Fragment

/** The screen hosting web pages that is told when a page shows or hides its popup. */
interface HomePopupHost {
    fun onHomePopupVisibilityChanged(source: Fragment, visible: Boolean)
}
