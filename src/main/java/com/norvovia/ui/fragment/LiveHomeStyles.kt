/*
 * Shows the current room's shop name and mall URL in two centered text views, built in code rather
 * than from a layout file. The text is filled once the view exists, and again whenever onRefresh
 * is called through UiRefreshListener. Each time it reads the latest value of
 * LiveRoomsSwitchUtils.mLiveRoomInfoFlow. The style 2 to 5 fragments subclass style 1 without
 * overrides, so they render identically; only their newInstance returns their own type.
 */
package com.norvovia.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norvovia.R
import com.norvovia.utils.LiveRoomsSwitchUtils
import wd.UiRefreshListener

/** The live home in style 1: the current room's name and its shop page. */
open class LiveHomeStyles1Fragment : Fragment(), UiRefreshListener {
    companion object {
        fun newInstance() = LiveHomeStyles1Fragment()
    }

    /**
     * Set in onCreateView; nullable so render() leaves them alone if it runs before a view exists.
     */
    private var title: TextView? = null
    private var subtitle: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            title = TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 20f
                setTextColor(ContextCompat.getColor(context, R.color.text_title))
            }.also { addView(it) }
            subtitle = TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 13f
                setTextColor(ContextCompat.getColor(context, R.color.home_menu_text_normal))
            }.also { addView(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render()
    }

    override fun onRefresh(data: Any) {
        render()
    }

    /**
     * Reads the flow's current value once instead of collecting it, so changes show only when
     * onViewCreated or onRefresh runs. With no room info or no shop, the title falls back to the
     * app name and the subtitle is empty.
     */
    private fun render() {
        val shop = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch
        title?.text = shop?.name ?: getString(R.string.app_name)
        subtitle?.text = shop?.mallUrl.orEmpty()
    }
}

class LiveHomeStyles2Fragment : LiveHomeStyles1Fragment() {
    companion object {
        fun newInstance() = LiveHomeStyles2Fragment()
    }
}

class LiveHomeStyles3Fragment : LiveHomeStyles1Fragment() {
    companion object {
        fun newInstance() = LiveHomeStyles3Fragment()
    }
}

class LiveHomeStyles4Fragment : LiveHomeStyles1Fragment() {
    companion object {
        fun newInstance() = LiveHomeStyles4Fragment()
    }
}

class LiveHomeStyles5Fragment : LiveHomeStyles1Fragment() {
    companion object {
        fun newInstance() = LiveHomeStyles5Fragment()
    }
}
