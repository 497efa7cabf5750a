/*
 * Shows a modal dialog that asks the user to authorize a WeChat login, and reports the outcome as
 * a Boolean. showAndAwait suspends the caller until that Boolean arrives. The login button calls
 * sendWxAuth, which sets the shared guidance value to 3 and sends a SendAuth request. The
 * authorization code then comes back as a main-thread EventBus event. Depending on guidanceType,
 * the code goes either to onMessageCallback or to requestLogin. The dialog subscribes to EventBus
 * while it is open and unsubscribes on cancel or dismiss.
 */
package app.wxlogin

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import appcontext.AppContextHolder.appContext
import app.home.ApiService
import app.share.ActivityStack
import app.share.ClickGuard
import common.EventBusHelper
import app.share.Logger
import app.share.ToastUtils
import app.share.UserSession
import app.ui.ViewUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellevik.lib_base.R
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.databinding.DialogViewWechatAuthorizationBinding
import com.norvovia.utils.ConfigUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 微信登录授权对话框
 */
class WeChatAuthDialog private constructor(
    activity: Activity,
    private val message: CharSequence,
    private val guidanceType: Int? = 0,  //0: 直接登录  1: 将授权code交给onMessageCallback
    private val onResultCallback: (Boolean) -> Unit,
    private val onMessageCallback: ((String) -> Unit)? = null
) : Dialog(activity, R.style.MsgDialogThemeR16) {

    /**
     * Inflated with the activity's layout inflater during construction, because init reads it for
     * setContentView.
     */
    private val binding: DialogViewWechatAuthorizationBinding by lazy { inflateBinding(activity) }
    /**
     * Created and registered with WeChat only on the first login tap.
     */
    private val wxApi: IWXAPI? by lazy { createWxApi() }
    /**
     * The latest login request; requestLogin replaces it and onDialogCancel cancels it.
     */
    private var job: Job? = null

    init {
        // Pairs with the unregister calls in dismiss and onDialogCancel, so events arrive only
        // while the dialog is open.
        EventBusHelper.register(this)
        setOnCancelListener { onDialogCancel(this, it) }
        // Back presses and outside touches are ignored, so the dialog closes only through paths
        // that report a result.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setContentView(binding.root)
        initViews()
    }

    override fun dismiss() {
        super.dismiss()
        EventBusHelper.unregister(this)
    }

    /**
     * Exchanges the code with the server on the main scope and shows the loading view until the
     * request returns. Cancelling the previous job means only the newest request reaches the
     * callback.
     */
    fun requestLogin(code: String) {
        ViewUtils.showLoading(binding.layoutLoading.root)
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            val result = ApiService.loginWithCode(code)
            ViewUtils.hideLoading(binding.layoutLoading.root)

            // 检查协程是否仍然活跃
            if (!coroutineContext.isActive) return@launch

            // 请求结束
            // 检查是否需要切换用户
            val bean = result.dataBean
            // The user is saved only when the server sets needChangeUserInfo, and the token is
            // stored only if it is non-empty.
            if (bean?.needChangeUserInfo == true) {
                UserSession.saveUser(bean)
                if (!bean.authorization.isNullOrEmpty())
                    UserSession.saveAuthorization(bean.authorization)
            }

            // 检查是否登录失败 显示登录失败信息
            if (!result.isSuccess) {
                ToastUtils.showError("msg:${result.msg}")
            }

            // 无论成功失败都取消弹窗
            cancel()
            onResultCallback(result.isSuccess)
        }
    }

    private fun initViews() {
        binding.tvMessage.text = message
        binding.btnRefuse.setOnClickListener { onCancelClick(this, it) }
        binding.btnLogin.setOnClickListener { onLoginClick(this, it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        when (event.code) {
            655365 -> {
                // Acts only when the shared value is 3, which sendWxAuth sets; an event with null
                // content does nothing.
                if (ConfigUtils.mWxLoginGuidance.value == 3) {
                    event.content?.also {
                        // With guidanceType 1, the code goes to the caller and true is reported
                        // without a server login. Any other value, including 0 or null, goes
                        // through requestLogin.
                        if (guidanceType == 1) {
                            onMessageCallback?.invoke(it)
                            cancel()
                            onResultCallback(true)
                        } else
                            requestLogin(it)
                    }
                }
            }

            else -> {

            }
        }
    }

    /**
     * 发起微信授权
     */
    private fun sendWxAuth() {
        // Set before the checks below, so it stays 3 even when WeChat is not installed.
        ConfigUtils.mWxLoginGuidance.value = 3
        val wxApi = wxApi ?: return ToastUtils.show("微信IWXAPI未初始化成功")
        if (!wxApi.isWXAppInstalled) {
            ToastUtils.show("您还未安装微信客户端")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "app_wx_login"
        // A false return means the request was not sent; the completion callback only logs.
        val sendReq = wxApi.sendReq(req) { onSendFinish(it) }
        if (!sendReq) {
            ToastUtils.show("微信登录sendReq失败")
        }
    }

    companion object {

        /**
         * 显示授权对话框并等待结果
         */
        suspend fun showAndAwait(
            message: CharSequence,
            guidanceType: Int? = 0,//0: 直接登录  1: 将授权code交给onMessageCallback
            onMessageCallback: ((String) -> Unit)? = null
        ): Boolean {
            // Resumes when onResultCallback fires. The dialog is built on the main dispatcher, and
            // there must be a current activity, or the !! throws inside the launched coroutine.
            return suspendCoroutine { continuation ->
                CoroutineScope(Dispatchers.Main).launch {
                    WeChatAuthDialog(
                        ActivityStack.currentActivity()!!,
                        message,
                        guidanceType,
                        { result -> continuation.resume(result) },
                        onMessageCallback
                    ).show()
                }
            }
        }

        private fun onSendFinish(result: Boolean) {
            Logger.info("========onSendFinish=======$result")
        }

        private fun onDialogCancel(dialog: WeChatAuthDialog, dialogInterface: DialogInterface) {
            dialog.job?.cancel()
            EventBusHelper.unregister(dialog)
        }

        private fun inflateBinding(activity: Activity): DialogViewWechatAuthorizationBinding {
            return DialogViewWechatAuthorizationBinding.inflate(activity.layoutInflater)
        }

        /**
         * The same app id goes to both the factory and registerApp.
         */
        private fun createWxApi(): IWXAPI {
            val wxApi: IWXAPI =
                WXAPIFactory.createWXAPI(
                    appContext(),
                    "YOUR_WX_APP_ID",
                    true
                )
            wxApi.registerApp("YOUR_WX_APP_ID")
            return wxApi
        }

        //拒绝
        private fun onCancelClick(dialog: WeChatAuthDialog, view: View) {
            // ClickGuard drops rapid repeat taps. A refusal reports false first, then cancel()
            // fires onDialogCancel.
            if (ClickGuard.isFastClick()) return
            dialog.onResultCallback(false)
            dialog.cancel()
        }

        //发起登录
        private fun onLoginClick(dialog: WeChatAuthDialog, view: View) {
            // A repeated fast tap is dropped, so one tap sends a single auth request.
            if (ClickGuard.isFastClick()) return
            dialog.sendWxAuth()
        }
        
    }
}
