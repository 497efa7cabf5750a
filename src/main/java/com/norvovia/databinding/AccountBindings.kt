/*
 * Holds typed references to the views of the login, phone-binding, invitation-code, web page,
 * settings, push and WeChat-authorization layouts. Most classes are built only through their
 * companion: inflate passes the layout to inflateLayout, which inflates it without attaching and
 * then adds it to the parent when attach is true, and bind receives the root. bind casts the root
 * to its expected container and fetches each child with req, which throws a NullPointerException
 * naming the missing ID, so such a binding either holds every view or is never created. The two
 * push bindings have no bind and keep only their root.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvovia.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Views of R.layout.activity_login; the private constructor means instances come only from inflate
 * or bind, after every child has been found.
 */
class ActivityLoginBinding private constructor(
    private val rootView: LinearLayout,
    val ivBack: ImageView,
    val etPhone: EditText,
    val etCode: EditText,
    val btnSendCode: TextView,
    val btnLogin: TextView,
    val btnWechat: TextView,
    val btnOneTap: TextView,
) : ViewBinding {
    /**
     * Returns the root already cast by bind, so callers get a LinearLayout without casting again.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.activity_login, parent, attach))

        /**
         * Arguments are evaluated in constructor order, so a root that is not a LinearLayout fails
         * at the cast before any child is looked up; req takes its type from the constructor
         * parameter, so a child of another class throws ClassCastException instead of being
         * stored.
         */
        @JvmStatic
        fun bind(view: View) = ActivityLoginBinding(
            view as LinearLayout,
            view.req(R.id.iv_back),
            view.req(R.id.et_phone),
            view.req(R.id.et_code),
            view.req(R.id.btn_send_code),
            view.req(R.id.btn_login),
            view.req(R.id.btn_wechat),
            view.req(R.id.btn_one_tap),
        )
    }
}

/**
 * Views of R.layout.activity_bind_wx_phone, built the same way: every child must exist with the
 * listed type.
 */
class ActivityBindWxPhoneBinding private constructor(
    private val rootView: LinearLayout,
    val ivBack: ImageView,
    val etPhone: EditText,
    val etCode: EditText,
    val btnSendCode: TextView,
    val btnBind: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.activity_bind_wx_phone, parent, attach))

        /**
         * Children are fetched in constructor order, and the first missing ID ends the call with
         * req's exception.
         */
        @JvmStatic
        fun bind(view: View) = ActivityBindWxPhoneBinding(
            view as LinearLayout,
            view.req(R.id.iv_back),
            view.req(R.id.et_phone),
            view.req(R.id.et_code),
            view.req(R.id.btn_send_code),
            view.req(R.id.btn_bind),
        )
    }
}

/**
 * Views of R.layout.activity_bind_invitation_code: a relation label, the code field and the join
 * button beside the back image.
 */
class ActivityBindInvitationCodeBinding private constructor(
    private val rootView: LinearLayout,
    val ivBack: ImageView,
    val tvRelation: TextView,
    val etInviteCode: EditText,
    val btnJoin: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.activity_bind_invitation_code, parent, attach))

        /**
         * A missing tv_relation, et_invite_code or btn_join stops construction with its resource
         * name in the message.
         */
        @JvmStatic
        fun bind(view: View) = ActivityBindInvitationCodeBinding(
            view as LinearLayout,
            view.req(R.id.iv_back),
            view.req(R.id.tv_relation),
            view.req(R.id.et_invite_code),
            view.req(R.id.btn_join),
        )
    }
}

/**
 * Views of R.layout.activity_web_page; flContainer is a FrameLayout, so anything placed in it is
 * laid out by FrameLayout rules.
 */
class ActivityWebPageBinding private constructor(
    private val rootView: LinearLayout,
    val ivBack: ImageView,
    val tvTitle: TextView,
    val flContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.activity_web_page, parent, attach))

        /**
         * The root must be a LinearLayout and each of the three children must exist.
         */
        @JvmStatic
        fun bind(view: View) = ActivityWebPageBinding(
            view as LinearLayout,
            view.req(R.id.iv_back),
            view.req(R.id.tv_title),
            view.req(R.id.fl_container),
        )
    }
}

/**
 * Views of R.layout.activity_settings: nine children, one back image, seven TextView rows and a
 * FrameLayout container.
 */
class ActivitySettingsBinding private constructor(
    private val rootView: LinearLayout,
    val ivBack: ImageView,
    val tvTitle: TextView,
    val tvMsgSetting: TextView,
    val tvManageSetting: TextView,
    val tvPersonalInfo: TextView,
    val tvPrivacyPolicy: TextView,
    val tvUserAgreement: TextView,
    val tvLogout: TextView,
    val flContainer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.activity_settings, parent, attach))

        /**
         * All nine lookups must succeed; they run in the order of the constructor parameters, so
         * the first missing ID from iv_back down is the one reported.
         */
        @JvmStatic
        fun bind(view: View) = ActivitySettingsBinding(
            view as LinearLayout,
            view.req(R.id.iv_back),
            view.req(R.id.tv_title),
            view.req(R.id.tv_msg_setting),
            view.req(R.id.tv_manage_setting),
            view.req(R.id.tv_personal_info),
            view.req(R.id.tv_privacy_policy),
            view.req(R.id.tv_user_agreement),
            view.req(R.id.tv_logout),
            view.req(R.id.fl_container),
        )
    }
}

/**
 * Keeps only the root of R.layout.activity_jpush; inflate casts it to FrameLayout directly, and
 * with no bind an existing view cannot be wrapped.
 */
class ActivityJpushBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            ActivityJpushBinding(inflateLayout(inflater, R.layout.activity_jpush, parent, attach) as FrameLayout)
    }
}

/**
 * Keeps only the root of R.layout.activity_push_set, cast the same way as the push binding above.
 */
class ActivityPushSetBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            ActivityPushSetBinding(inflateLayout(inflater, R.layout.activity_push_set, parent, attach) as FrameLayout)
    }
}

/** The loading overlay included in the WeChat authorization dialog. */
class LayoutWxLoadingBinding(private val rootView: View) : ViewBinding {
    /**
     * Returns whatever view was passed in; the public constructor checks neither its class nor its
     * children.
     */
    override fun getRoot(): View = rootView
}

/**
 * btnRefuse and btnLogin are typed View, so any view class fits them; only tvMessage must be a
 * TextView.
 */
class DialogViewWechatAuthorizationBinding private constructor(
    private val rootView: FrameLayout,
    val tvMessage: TextView,
    val btnRefuse: View,
    val btnLogin: View,
    val layoutLoading: LayoutWxLoadingBinding,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.dialog_view_wechat_authorization, parent, attach))

        /**
         * layout_loading is fetched with req before being wrapped, so a missing include still
         * throws with its own ID.
         */
        @JvmStatic
        fun bind(view: View) = DialogViewWechatAuthorizationBinding(
            view as FrameLayout,
            view.req(R.id.tv_message),
            view.req(R.id.btn_refuse),
            view.req(R.id.btn_login),
            LayoutWxLoadingBinding(view.req(R.id.layout_loading)),
        )
    }
}

/**
 * Views of R.layout.fragment_push_setting_h5, including a SmartRefreshLayout and a LinearLayout
 * named ll.
 */
class FragmentPushSettingH5Binding private constructor(
    private val rootView: LinearLayout,
    val ivBack: ImageView,
    val refreshLayout: SmartRefreshLayout,
    val ll: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflateLayout(inflater, R.layout.fragment_push_setting_h5, parent, attach))

        /**
         * The IDs refreshLayout and ll must match the layout exactly, since req looks them up by
         * these resource IDs.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPushSettingH5Binding(
            view as LinearLayout,
            view.req(R.id.iv_back),
            view.req(R.id.refreshLayout),
            view.req(R.id.ll),
        )
    }
}
