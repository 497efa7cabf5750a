/*
 * Binds R.layout.activity_home: a page container, the bottom menu container, a background image
 * and a row of tabs. inflate inflates without attaching and adds the view to the parent only when
 * attach is true and parent is not null. bind fetches each child with req, so a missing one throws
 * naming its ID.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.norvovia.R
import com.norvovia.ui.HomeBottomMenuContainer
import com.norvovia.ui.HomePageContainer

/**
 * Both containers are internal, so only this module can reach them.
 */
class ActivityHomeBinding private constructor(
    private val rootView: LinearLayout,
    internal val homePageContainer: HomePageContainer,
    internal val homeBottomMenu: HomeBottomMenuContainer,
    val ivMenuBackground: ImageView,
    val llMenuTabs: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_home, parent, false).also { if (attach) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ActivityHomeBinding(
            view as LinearLayout,
            view.req(R.id.home_page_container),
            view.req(R.id.home_bottom_menu),
            view.req(R.id.iv_menu_background),
            view.req(R.id.ll_menu_tabs),
        )
    }
}
