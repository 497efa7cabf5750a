package app.download

import androidx.fragment.app.Fragment
import webbridge.BottomInsetProvider
import webbridge.HomePopupHost

/** A screen with a bottom menu over its web pages: it hears of their popups and gives their bottom inset. */
interface WebFragmentActivity : HomePopupHost, BottomInsetProvider {
    fun onWebPopupVisibilityChanged(source: Fragment, visible: Boolean)

    fun bottomMenuOverlapPx(): Int

    override fun onHomePopupVisibilityChanged(source: Fragment, visible: Boolean) =
        onWebPopupVisibilityChanged(source, visible)

    override fun getBottomInset(): Int = bottomMenuOverlapPx()
}
