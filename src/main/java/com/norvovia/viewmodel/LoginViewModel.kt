/*
 * Runs the login screen's actions. Each public action shows a loading indicator, launches a
 * coroutine in viewModelScope that calls ApiService, hides the indicator, and reports the result
 * through toasts and the exposed flows. A successful login saves the session through UserSession
 * and emits on loginStatus, or on cookieState for token login. WeChat login takes two calls:
 * startWechatLogin sends an auth request to the WeChat app, and loginWithWechat exchanges the
 * returned code. A new WeChat user is emitted on newUserFlow and finished by bindAccountPhone,
 * which needs loginInfo set first. refreshLoginStyleConfig picks the login UI style held in a
 * state flow.
 */
package com.norvovia.viewmodel

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import app.home.ApiService
import app.share.Logger
import app.share.SpUtils
import app.share.ToastUtils
import app.share.UserSession
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.SendReqCallback
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.CookieBean
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.bean.LoginUIStyleBean
import com.norvovia.utils.JiGuangLoginUtils
import com.norvovia.utils.LoginUtils
import java.io.EOFException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLProtocolException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import appcontext.AppContextHolder

/**
 * 登录 ViewModel
 */
class LoginViewModel : BaseViewModel() {

    /**
     * Private source behind cookieState. Only loginWithToken emits to it.
     */
    private val cookieFlow = createCookieFlow()
    private val TAG = "LoginViewModel ==>"
    /**
     * Built on first access, in startWechatLogin, and registered with WeChat at that point.
     */
    private val wxApi: IWXAPI? by lazy { createWxApi() }
    /**
     * Holds the in-flight WeChat login request, so a newer code can cancel it before starting its
     * own.
     */
    private var wechatJob: Job? = null
    /**
     * The last code passed to loginWithWechat. It is not cleared here, so passing the same code
     * again is ignored even if the first request failed.
     */
    private var lastWechatCode: String? = null
    /**
     * Read by bindAccountPhone for both the authorization and the final completeLogin call, so it
     * must be set before binding.
     */
    var loginInfo: LoginInfoEntity? = null
    var intentUri: Uri? = null

    /**
     * Like the other MutableSharedFlow() fields, this has no replay or buffer. An event reaches
     * only collectors active at emit time, and emit suspends until each of them takes it.
     */
    val toastFlow = createToastFlow()
    /**
     * Result of sendSmsCodeWithAppId; smsCodeResult below carries the result of sendSmsCode.
     */
    val smsCodeSent = createSmsCodeSentFlow()
    val smsCodeResult = createSmsCodeResultFlow()
    /**
     * 1 means logged in, 2 means the phone login allows multiple accounts, and 0 means phone login
     * failed.
     */
    val loginStatus = createLoginStatusFlow()
    val newUserFlow = createLoginInfoFlow()
    val cookieState = createCookieState()
    private val loginStyleMutable = createLoginStyleMutable()
    /**
     * A read-only view of a state flow that starts at null. New collectors get the current style
     * at once, and setting an equal style again emits nothing.
     */
    val loginStyle = createLoginStyleState()
    val hasInviteRelation = createHasInviteRelationFlow()
    val joinJdtResult = createJoinJdtFlow()

    var loginStyleReady = true


    fun loginWithPhoneCode(phone: String, code: String) {
        showLoading("登录中...")
        viewModelScope.launch {

            val params = hashMapOf<String, String>()
            params["phone"] = phone
            params["code"] = code
            // The app's package name is sent as the appid.
            params["appid"] = AppContextHolder.getContext().packageName

            val response = ApiService.loginByPhone(params)
            hideLoading()
            // A null isok counts as failure, the same as false.
            if (response.isok == true) {
                val data = response.dataObj

                if (data != null) {
                    try {
                        UserSession.saveCookie(data)

                        if (!TextUtils.isEmpty(data.authorization)) {
                            UserSession.saveAuthorization(data.authorization)
                        }
                        // Stores encryId under "vz_encryid" before emitting 2, so it is saved by
                        // the time collectors react.
                        if (data.allowMultiAccount == true) {
                            SpUtils.put("vz_encryid", data.encryId)
                            //双账号
                            loginStatus.emit(2)
                        } else {
                            loginStatus.emit(1)
                        }
                    } catch (e: Exception) {
                        ToastUtils.show("登录失败e：$e")
                        loginStatus.emit(0)
                    }

                } else {
                    ToastUtils.show("登录失败" + response.msg)
                    loginStatus.emit(0)
                }
            } else {
                response.msg?.let { ToastUtils.show(it) }
                loginStatus.emit(0)
            }
        }
    }


    /**
     * Sends the fixed app name "vzanlive" and reports on smsCodeResult. A missing message is
     * replaced with a fallback text.
     */
    fun sendSmsCode(phone: String) {
        showLoading("发送验证码中...")
        viewModelScope.launch {
            val params = hashMapOf<String, String>()
            params["phone"] = phone
            params["app"] = "vzanlive"
            val response = ApiService.sendSmsCode(params)
            hideLoading()
            if (response.isok == true) {
                ToastUtils.show("验证码发送成功")
                smsCodeResult.emit(true)
            } else {
                ToastUtils.show(response.msg ?: "验证码发送失败-msg null")
                smsCodeResult.emit(false)
            }
        }
    }

    /**
     * Sends the package name as appid and reports on smsCodeSent. No toast is shown when the
     * server message is null.
     */
    fun sendSmsCodeWithAppId(phone: String) {
        showLoading("发送验证码中...")
        viewModelScope.launch {
            val params = hashMapOf<String, String>()
            params["phone"] = phone
            params["appid"] = AppContextHolder.getContext().packageName
            val response = ApiService.sendSmsCodeWithAppId(params)
            hideLoading()
            if (response.isok == true) {
                ToastUtils.show("验证码发送成功")
                smsCodeSent.emit(true)
            } else {
                response.msg?.let { ToastUtils.show(it) }
                smsCodeSent.emit(false)
            }
        }
    }

    fun bindAccountPhone(phone: String, code: String) {
        // Checked before the loading indicator appears, so an invalid credential only shows a
        // toast. Example: " bearer  abc " is trimmed and matches the prefix case-insensitively,
        // leaving "abc", so the header sent is "Bearer abc".
        val authorization = normalizeAuthorization(loginInfo?.authorization)
        if (authorization == null) {
            ToastUtils.show("微信登录凭证已失效，请重新登录")
            return
        }
        showLoading("登录中...")
        viewModelScope.launch {
            val response = ApiService.bindPhone(phone, code, authorization)
            hideLoading()
            // Both isok and a dataObj of true are required. A blank server message falls back to
            // the default text.
            if (response.isok != true || response.dataObj != true) {
                ToastUtils.show(response.msg?.takeIf { it.isNotBlank() } ?: "手机号绑定失败")
            } else {
                // loginInfo is read again after the request because it is a public var that may
                // have changed while the call was in flight.
                val info = loginInfo
                if (info == null) {
                    ToastUtils.show("微信用户信息已失效，请重新登录")
                } else {
                    completeLogin(info)
                }
            }
        }
    }

    /** Returns the value as "Bearer <token>", or null when no token is left after trimming. */
    private fun normalizeAuthorization(authorization: String?): String? {
        val trimmed = authorization?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val token = if (trimmed.startsWith("Bearer ", ignoreCase = true)) {
            // 7 is the length of "Bearer " including the space, so "Bearer" without a following
            // space is kept as the token.
            trimmed.substring(7).trim()
        } else {
            trimmed
        }
        return token.takeIf { it.isNotEmpty() }?.let { "Bearer $it" }
    }


    private fun createToastFlow(): MutableSharedFlow<String> =
        MutableSharedFlow()

    private fun createSmsCodeSentFlow(): MutableSharedFlow<Boolean> =
        MutableSharedFlow()

    private fun createSmsCodeResultFlow(): MutableSharedFlow<Boolean> =
        MutableSharedFlow()

    private fun createLoginStatusFlow(): MutableSharedFlow<Int> =
        MutableSharedFlow()

    private fun createLoginStyleMutable(): MutableStateFlow<LoginUIStyleBean?> =
        MutableStateFlow(null)

    private fun createLoginStyleState(): SharedFlow<LoginUIStyleBean?> =
        loginStyleMutable.asSharedFlow()

    private fun createHasInviteRelationFlow(): MutableSharedFlow<Boolean> =
        MutableSharedFlow()

    private fun createJoinJdtFlow(): MutableSharedFlow<Boolean> =
        MutableSharedFlow()

    private fun createLoginInfoFlow(): MutableSharedFlow<LoginInfoEntity> =
        MutableSharedFlow()

    private fun createCookieFlow(): MutableSharedFlow<CookieBean> =
        MutableSharedFlow()

    private fun createCookieState(): SharedFlow<CookieBean> =
        cookieFlow.asSharedFlow()

    private fun createWxApi(): IWXAPI =
        WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "WECHAT_APP_ID", true).apply {
        // Registers the same app id used to create the instance.
        registerApp("WECHAT_APP_ID")
    }

    /**
     * Each failure path shows a toast and also emits the same text on toastFlow, so both a toast
     * listener and a flow collector see it.
     */
    fun startWechatLogin() {
        val api = wxApi ?: run {
            Logger.info(TAG, "wxLogin========IWXAPI未初始化成功")
            ToastUtils.show("微信IWXAPI未初始化成功")
            viewModelScope.launch { toastFlow.emit("微信IWXAPI未初始化成功") }
            return
        }
        if (!api.isWXAppInstalled) {
            Logger.info(TAG, "wxLogin========未安装微信")
            ToastUtils.show("您还未安装微信客户端")
            viewModelScope.launch { toastFlow.emit("您还未安装微信客户端") }
            return
        }
        // The state value "app_wx_login" is returned with WeChat's response and lets the receiver
        // match it to this request.
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "app_wx_login"
        }
        Logger.info(TAG, "wxLogin========sendReq=======")
        // The callback only logs. A false return from sendReq is the only failure reported to the
        // user here.
        if (!api.sendReq(req, object : SendReqCallback {
                override fun onSendFinish(success: Boolean) {
                    Logger.info(TAG, "wxLogin========onSendFinish: $success")
                    Logger.log("========onSendFinish=======$success")
                }
            })) {
            Logger.info(TAG, "wxLogin========sendReq失败")
            ToastUtils.show("微信登录sendReq失败")
            viewModelScope.launch { toastFlow.emit("微信登录sendReq失败") }
        }
    }

    /**
     * Reads loginMethod from the stored basic setting. Methods -1, 1, 3 and 4 end in WeChatStyle
     * on every path.
     */
    fun refreshLoginStyleConfig() {
        Logger.debug(TAG, "doRefreshLoginUIStyleConfig LOGIN_STYLE = 0")
        val basicSetting = UserSession.getAppBasicSetting()
        when {
            // Branch order matters: method 2 with Jiguang available resolves to JIGUANGStyle and
            // method 3 with it to WeChatStyle, before the plain 2 branch. Values not listed leave
            // the style unchanged.
            basicSetting.loginMethod == -1 ->
                setLoginStyle(LoginUIStyleBean.WeChatStyle)
            basicSetting.loginMethod == 2 && UserSession.isJiguangAvailable() ->
                setLoginStyle(LoginUIStyleBean.JIGUANGStyle)
            basicSetting.loginMethod == 3 && UserSession.isJiguangAvailable() ->
                setLoginStyle(LoginUIStyleBean.WeChatStyle)
            basicSetting.loginMethod == 1 ->
                setLoginStyle(LoginUIStyleBean.WeChatStyle)
            // Reached only when loginMethod is 2 and isJiguangAvailable returned false.
            basicSetting.loginMethod == 2 ->
                decideLoginStyleByJiguang()
            basicSetting.loginMethod == 3 ->
                setLoginStyle(LoginUIStyleBean.WeChatStyle)
            basicSetting.loginMethod == 4 ->
                setLoginStyle(LoginUIStyleBean.WeChatStyle)
        }
    }

    fun setLoginStyle(style: LoginUIStyleBean) {
        Logger.debug(TAG, "jiguangLoginUIStyleConfig loginUIStyleBean = $style")
        // StateFlow ignores a value equal to the current one, so repeated calls with the same
        // style do not notify collectors.
        loginStyleMutable.value = style
    }

    private fun decideLoginStyleByJiguang() {
        // Reads the setting again rather than taking the caller's value. Method -1 is checked
        // before this flag is used.
        val isJiguangLogin = UserSession.getAppBasicSetting().loginMethod == 2
        Logger.debug(TAG, "jiguangLoginUIStyleConfig isJiguangLogin = $isJiguangLogin")
        when {
            UserSession.getAppBasicSetting().loginMethod == -1 ->
                setLoginStyle(LoginUIStyleBean.WeChatStyle)
            isJiguangLogin -> setLoginStyle(LoginUIStyleBean.JIGUANGStyle)
            !isJiguangLogin -> setLoginStyle(LoginUIStyleBean.WeChatStyle)
            else -> {
                showLoading()
                viewModelScope.launch {
                    val jiguang = LoginUtils.getAppBasicSettingApi()
                    setLoginStyle(
                        if (jiguang) LoginUIStyleBean.JIGUANGStyle
                        else LoginUIStyleBean.WeChatStyle
                    )
                    hideLoading()
                }
            }
        }
    }

    fun loginWithWechat(code: String) {

        // Drops a repeated delivery of the same code without touching the running request or the
        // loading indicator.
        if (code == lastWechatCode) {
            Logger.info(TAG, "wechatLogin 相同 code 已请求过，忽略重复请求")
            return
        }
        // Cancels the previous request before recording the new code. The cancelled job ends
        // without calling hideLoading, and the new request's own hideLoading covers it.
        wechatJob?.cancel()
        lastWechatCode = code

        showLoading("正在登录...")
        wechatJob = viewModelScope.launch {
            // Set once the network call returns, so later exceptions are reported as
            // result-handling errors rather than network errors.
            var responseReceived = false
            try {

                // 请求接口
                val response = ApiService.loginByWechat(code)
                responseReceived = true
                val data = response.dataObj
                hideLoading()

                if (response.isok == true && data != null) {
                    // A new user gets no saved session here. The data is emitted for the caller,
                    // and the login continues through bindAccountPhone.
                    if (data.newUser == true) {
                        newUserFlow.emit(data)
                    } else {
                        completeLogin(data)
                    }
                } else {
                    var errorMsg = response.msg?.takeIf { it.isNotBlank() }
                    if (errorMsg == null) {
                        // Without a server message, the text tells an empty user payload (isok
                        // true, data null) apart from a plain failure.
                        errorMsg = if (response.isok == true) {
                            "微信登录失败：用户信息为空，请重新授权"
                        } else {
                            "微信登录失败，请重新授权后重试"
                        }
                    }
                    ToastUtils.show(errorMsg)
                    toastFlow.emit(errorMsg)
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled or superseded job ends quietly instead of reporting
                // an error.
                throw e
            } catch (e: Exception) {
                // If the job was cancelled while the request was failing, this throws. A
                // superseded request therefore never hides the newer request's loading or shows
                // its own error.
                ensureActive()
                hideLoading()
                val errorMessage = buildErrorMessage(e, responseReceived)
                Logger.info("${this@LoginViewModel.TAG}", "微信登录请求失败：" + errorMessage)
                ToastUtils.showLong(errorMessage)
                toastFlow.emit(errorMessage)
            }
        }
    }

    /**
     * Branch order matters, because subclasses must be matched before their parents.
     * SocketTimeoutException is an InterruptedIOException, ConnectException and
     * NoRouteToHostException are SocketExceptions, and SSLException and all the others fall under
     * IOException, which is checked last.
     */
    private fun buildErrorMessage(e: Exception, responseReceived: Boolean): String {
        // The cause chain is capped at 8 links. It is used for the SSL checks and for the detail
        // line.
        val exceptionChain = generateSequence<Throwable>(e) { it.cause }
            .take(8)
            .toList()
        val stage = when {
            // Once a response has arrived, this label wins whatever the exception type.
            responseReceived -> "登录结果处理异常"
            e is retrofit2.HttpException -> "接口返回 HTTP ${e.code()}"
            e is EOFException -> "接口响应为空或不完整"
            e is com.google.gson.JsonParseException || e is com.google.gson.stream.MalformedJsonException -> "接口响应解析失败"
            e is NullPointerException &&
                e.message?.contains("response body type was declared as non-null") == true -> "接口未返回登录结果"
            e is UnknownHostException -> "DNS 域名解析失败"
            e is SSLException -> describeSslError(e, exceptionChain)
            e is CertificateException -> "SSL/TLS 证书校验失败"
            e is SocketTimeoutException -> "网络连接或读写超时"
            // Only an InterruptedIOException whose message is exactly "timeout" is reported as a
            // total request timeout.
            e is InterruptedIOException -> if (e.message == "timeout") "请求总超时" else "请求被中断"
            e is ConnectException ->
                if (e.message?.contains("ECONNREFUSED", ignoreCase = true) == true ||
                    e.message?.contains("Connection refused", ignoreCase = true) == true
                ) "服务器拒绝连接" else "无法连接服务器"
            e is NoRouteToHostException -> "无可用路由，无法访问服务器"
            e is SocketException -> {
                when {
                    e.message?.contains("reset", ignoreCase = true) == true -> "网络连接被重置"
                    e.message?.contains("Broken pipe", ignoreCase = true) == true -> "网络连接写入中断"
                    else -> "网络连接异常"
                }
            }
            e is UnknownServiceException ->
                if (e.message?.contains("CLEARTEXT", ignoreCase = true) == true) {
                    "系统禁止明文 HTTP 连接"
                } else {
                    "连接协议或 TLS 配置不兼容"
                }
            e is ProtocolException -> "HTTP 协议异常"
            e is IOException -> "网络数据传输异常"
            else -> "请求处理异常"
        }

        // The detail comes from the deepest cause within the 8 links, and falls back to the top
        // exception's message, then to empty.
        val detail = (exceptionChain.last().message?.takeIf { it.isNotBlank() }
            ?: e.message
            ?: "")
        val message = "微信登录失败：${stage}（${e.javaClass.simpleName}）"
        // Example: an UnknownHostException with message "x" gives "微信登录失败：DNS
        // 域名解析失败（UnknownHostException）" followed by a new line and "x". With no messages anywhere,
        // the second line is left out.
        return if (detail.isEmpty()) message else "$message\n$detail"
    }

    /**
     * Expiry and not-yet-valid causes anywhere in the chain are checked first, so they win over
     * the peer, path, protocol and handshake labels. The peer, protocol and handshake checks look
     * only at the top exception.
     */
    private fun describeSslError(e: SSLException, exceptionChain: List<Throwable>): String {
        return when {
            exceptionChain.any { it is CertificateExpiredException } -> "SSL/TLS 证书已过期，请核对设备时间"
            exceptionChain.any { it is CertificateNotYetValidException } -> "SSL/TLS 证书尚未生效，请核对设备时间"
            e is SSLPeerUnverifiedException -> when {
                e.message?.contains("Hostname", ignoreCase = true) == true -> "SSL/TLS 证书主机名不匹配"
                e.message?.contains("pinning", ignoreCase = true) == true -> "SSL/TLS 证书固定校验失败"
                else -> "SSL/TLS 对端身份校验失败"
            }
            exceptionChain.any { it is CertPathValidatorException } -> "SSL/TLS 证书链校验失败"
            exceptionChain.any { it is CertificateException } -> "SSL/TLS 证书校验失败"
            e is SSLProtocolException -> "TLS 协议异常"
            e is SSLHandshakeException -> "TLS 握手失败"
            else -> "SSL/TLS 安全连接异常"
        }
    }

    private suspend fun completeLogin(info: LoginInfoEntity) {
        // The cookie is built from the login info through toCookieBean. Status 1 is emitted only
        // after the cookie and union id are saved.
        UserSession.saveCookie(info.toCookieBean())
        UserSession.saveUnionId(info.unionid)
        loginStatus.emit(1)
    }

    /**
     * Success depends only on dataBean being non-null, not on isok. On failure both loading views
     * are hidden. On success the cookie goes out on cookieState instead of loginStatus.
     */
    fun loginWithToken(loginToken: String) {

        showLoading()
        viewModelScope.launch {
            val response = ApiService.loginByToken(loginToken)
            val cookie = response.dataBean

            if (cookie == null) {
                ToastUtils.show("error：${response.msg}")
                hideLoading()
                JiGuangLoginUtils.hideLoadingView()
            } else {
                UserSession.saveCookie(cookie)
                // The authorization is saved only when the cookie actually carries one.
                if (!TextUtils.isEmpty(cookie.authorization)) {
                    UserSession.saveAuthorization(cookie.authorization)
                }
                hideLoading()
                cookieFlow.emit(cookie)
            }
        }
    }

    fun checkInviteRelation() {
        showLoading()
        viewModelScope.launch {
            val response = ApiService.fetchInviteRelation()
            hideLoading()
            if (response.isok == true) {
                // A null dataObj counts as no relation. When the request fails, nothing is emitted
                // and only the server message is shown.
                val hasRelation = response.dataObj == true
                if (hasRelation){
                    hasInviteRelation.emit(true)
                }else hasInviteRelation.emit(false)
            } else {
                response.msg?.let { ToastUtils.show(it) }
            }
        }
    }

    fun joinJdt(inviteCode: String) {
        showLoading()
        viewModelScope.launch {
            val response = ApiService.joinJdt(inviteCode)
            hideLoading()
            // Both isok and dataObj.success must be true. A missing dataObj counts as failure.
            val success = response.isok == true && response.dataObj?.success == true
            if (success) {
                // The joined flag is saved before emitting, so collectors see it already set.
                UserSession.setJdtJoined(true)
                joinJdtResult.emit(true)
            } else {
                joinJdtResult.emit(false)
                response.msg?.let { ToastUtils.show(it) }
            }
        }
    }
}
