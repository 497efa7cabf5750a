/*
 * Typed view holders for the web error page, the two open-link pages, the shop main page and the
 * H5 topic dialog. Each class has a private constructor, so instances come only from bind. bind
 * casts the given root to the layout's root type and fetches every child through req by id.
 * inflate passes the view from inflateLayout to bind, and the JVM annotations let Java callers use
 * the same static bind and inflate.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvovia.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class WebErrorPageBinding private constructor(private val rootView: FrameLayout, val tvErrorInfo: TextView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The cast throws ClassCastException when the root is not a FrameLayout.
         */
        @JvmStatic
        fun bind(view: View) = WebErrorPageBinding(view as FrameLayout, view.req(R.id.tv_error_info))

        /**
         * JvmOverloads gives Java three inflate overloads, so inflate(inflater) alone means no
         * parent and no attach.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.web_error_page, parent, attach))
    }
}

class FragmentOpenLinkBinding private constructor(
    private val rootView: LinearLayout,
    val rlTop: RelativeLayout, val ivBack: ImageView, val ivScan: ImageView, val ivSwitch: ImageView,
    val ivSetting: ImageView, val ivRefresh: ImageView, val tvTitle: TextView, val tvUrl: TextView,
    val refreshLayout: SmartRefreshLayout, val ll: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Arguments are positional and must follow the constructor's order. Five of them are
         * ImageViews, so pairing an id with a neighbouring ImageView position would bind the wrong
         * icon.
         */
        @JvmStatic
        fun bind(view: View) = FragmentOpenLinkBinding(
            view as LinearLayout, view.req(R.id.rl_top), view.req(R.id.iv_back), view.req(R.id.iv_scan),
            view.req(R.id.iv_switch), view.req(R.id.iv_setting), view.req(R.id.iv_refresh), view.req(R.id.tv_title),
            view.req(R.id.tv_url), view.req(R.id.refreshLayout), view.req(R.id.ll),
        )

        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.fragment_open_link, parent, attach))
    }
}

/**
 * Same top bar as the open-link page, but with a home icon where that page has refresh, and the
 * page's web view where that page has the ll container.
 */
class FragmentTbsOpenLinkBinding private constructor(
    private val rootView: LinearLayout,
    val rlTop: RelativeLayout, val ivBack: ImageView, val ivScan: ImageView, val ivSwitch: ImageView,
    val ivSetting: ImageView, val ivHome: ImageView, val tvTitle: TextView, val tvUrl: TextView,
    val refreshLayout: SmartRefreshLayout, val webView: com.tencent.smtt.sdk.WebView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentTbsOpenLinkBinding(
            view as LinearLayout, view.req(R.id.rl_top), view.req(R.id.iv_back), view.req(R.id.iv_scan),
            view.req(R.id.iv_switch), view.req(R.id.iv_setting), view.req(R.id.iv_home), view.req(R.id.tv_title),
            view.req(R.id.tv_url), view.req(R.id.refreshLayout), view.req(R.id.webView),
        )

        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.fragment_tbs_open_link, parent, attach))
    }
}

class FragmentShopMainBinding private constructor(
    private val rootView: LinearLayout,
    val rlTop: RelativeLayout, val ivBack: ImageView, val ivEmpty: ImageView, val ivScan: ImageView,
    val tvSwitch: TextView, val ivMall: ImageView, val tvTitle: TextView, val tvUrl: TextView,
    val ll: LinearLayout, val refreshLayout: SmartRefreshLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Here ll comes before refreshLayout in both the constructor and this call, the reverse of
         * the open-link binding, so keep the two in step when editing either.
         */
        @JvmStatic
        fun bind(view: View) = FragmentShopMainBinding(
            view as LinearLayout, view.req(R.id.rl_top), view.req(R.id.iv_back), view.req(R.id.iv_empty),
            view.req(R.id.iv_scan), view.req(R.id.tv_switch), view.req(R.id.iv_mall), view.req(R.id.tv_title),
            view.req(R.id.tv_url), view.req(R.id.ll), view.req(R.id.refreshLayout),
        )

        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.fragment_shop_main, parent, attach))
    }
}

/**
 * The root FrameLayout holds two sections. layoutH5 has its title, zb id text and enter button;
 * layoutShell has its title, cover and watch button.
 */
class DialogH5TopicBinding private constructor(
    private val rootView: FrameLayout,
    val layoutH5: LinearLayout, val tvH5Title: TextView, val tvZbId: TextView, val btnH5Enter: TextView,
    val layoutShell: LinearLayout, val tvShellTitle: TextView, val ivShellCover: ImageView, val btnWatch: TextView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogH5TopicBinding(
            view as FrameLayout, view.req(R.id.layout_h5), view.req(R.id.tv_h5_title), view.req(R.id.tv_zb_id),
            view.req(R.id.btn_h5_enter), view.req(R.id.layout_shell), view.req(R.id.tv_shell_title),
            view.req(R.id.iv_shell_cover), view.req(R.id.btn_watch),
        )

        /**
         * Inflates dialog_h5_topic and binds it the same way as the page bindings above.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.dialog_h5_topic, parent, attach))
    }
}
