/*
 * Binds the layouts of the home menu item, the guidance screen, the protocol, message and update
 * dialogs, and three fragments. Each class is built through its companion: inflate hands the
 * layout to inflateLayout, which inflates without attaching and adds the view to the parent only
 * when attach is true, and then calls bind. bind casts the root to its container type and fetches
 * each child with req, so any missing child throws a NullPointerException naming its ID. Several
 * buttons are AnsenTextView rather than plain TextView, and bind enforces that type for them.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ansen.shape.AnsenTextView
import com.norvovia.R

/**
 * Views of one menu entry in R.layout.item_home_menu; the name is an AnsenTextView, not a plain
 * TextView.
 */
class ItemHomeMenuBinding private constructor(
    private val rootView: LinearLayout,
    val ivMenuIcon: ImageView,
    val tvMenuName: AnsenTextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.item_home_menu, parent, attach))

        /**
         * A plain TextView under tv_menu_name makes a ClassCastException, because req's result is
         * checked against the AnsenTextView parameter.
         */
        @JvmStatic
        fun bind(view: View) = ItemHomeMenuBinding(
            view as LinearLayout, view.req(R.id.iv_menu_icon), view.req(R.id.tv_menu_name)
        )
    }
}

/**
 * Holds R.layout.activity_guidance with a single required TextView.
 */
class ActivityGuidanceBinding private constructor(
    private val rootView: FrameLayout,
    val tvGuidance: TextView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.activity_guidance, parent, attach))

        /**
         * Only the cast of the root and one lookup, so a missing tv_guidance is the only possible
         * NullPointerException.
         */
        @JvmStatic
        fun bind(view: View) = ActivityGuidanceBinding(view as FrameLayout, view.req(R.id.tv_guidance))
    }
}

/**
 * Views of R.layout.dialog_protocol: title, content and protocol texts, a CheckBox, an
 * AnsenTextView agree button and a plain TextView disagree button.
 */
class DialogProtocolBinding private constructor(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val tvContent: TextView,
    val tvProtocol: TextView,
    val cbAgree: CheckBox,
    val btnAgree: AnsenTextView,
    val btnDisagree: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.dialog_protocol, parent, attach))

        /**
         * Six lookups in constructor order; cb_agree must be a CheckBox and btn_agree an
         * AnsenTextView.
         */
        @JvmStatic
        fun bind(view: View) = DialogProtocolBinding(
            view as LinearLayout,
            view.req(R.id.tv_title),
            view.req(R.id.tv_content),
            view.req(R.id.tv_protocol),
            view.req(R.id.cb_agree),
            view.req(R.id.btn_agree),
            view.req(R.id.btn_disagree),
        )
    }
}

/**
 * Views of R.layout.dialog_message; both buttons are AnsenTextView.
 */
class DialogMessageBinding private constructor(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val tvMessage: TextView,
    val btnConfirm: AnsenTextView,
    val btnCancel: AnsenTextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.dialog_message, parent, attach))

        /**
         * A confirm or cancel view of another class fails the type check when passed to the
         * constructor.
         */
        @JvmStatic
        fun bind(view: View) = DialogMessageBinding(
            view as LinearLayout,
            view.req(R.id.tv_title),
            view.req(R.id.tv_message),
            view.req(R.id.btn_confirm),
            view.req(R.id.btn_cancel),
        )
    }
}

/**
 * Views of R.layout.dialog_update_apk: version and content texts, update and close buttons, and
 * the tv_browser_update text.
 */
class DialogUpdateApkBinding private constructor(
    private val rootView: LinearLayout,
    val tvVersion: TextView,
    val tvContent: TextView,
    val btnUpdate: TextView,
    val btnClose: TextView,
    val tvBrowserUpdate: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.dialog_update_apk, parent, attach))

        /**
         * The five children are fetched in constructor order, and the first one missing is named
         * in the exception.
         */
        @JvmStatic
        fun bind(view: View) = DialogUpdateApkBinding(
            view as LinearLayout,
            view.req(R.id.tv_version),
            view.req(R.id.tv_content),
            view.req(R.id.btn_update),
            view.req(R.id.btn_close),
            view.req(R.id.tv_browser_update),
        )
    }
}

/**
 * Holds R.layout.fragment_review1: a FrameLayout root and the FrameLayout child frame_container.
 */
class FragmentReview1Binding private constructor(
    private val rootView: FrameLayout,
    val frameContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.fragment_review1, parent, attach))

        /**
         * Both root and child must be FrameLayouts.
         */
        @JvmStatic
        fun bind(view: View) = FragmentReview1Binding(view as FrameLayout, view.req(R.id.frame_container))
    }
}

/**
 * Same shape as the review binding, but for R.layout.fragment_live_home.
 */
class FragmentLiveHomeBinding private constructor(
    private val rootView: FrameLayout,
    val frameContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.fragment_live_home, parent, attach))

        /**
         * Looks up frame_container by the same ID as the review binding, each within its own
         * inflated root.
         */
        @JvmStatic
        fun bind(view: View) = FragmentLiveHomeBinding(view as FrameLayout, view.req(R.id.frame_container))
    }
}

/**
 * Views of R.layout.fragment_personal_info_collection: a back image, a description text and a
 * nickname text.
 */
class FragmentPersonalInfoCollectionBinding private constructor(
    private val rootView: LinearLayout,
    val ivBack: ImageView,
    val tvDescription: TextView,
    val tvNickname: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.fragment_personal_info_collection, parent, attach))

        /**
         * The root must be a LinearLayout and all three children must be present.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPersonalInfoCollectionBinding(
            view as LinearLayout,
            view.req(R.id.iv_back),
            view.req(R.id.tv_description),
            view.req(R.id.tv_nickname),
        )
    }
}
