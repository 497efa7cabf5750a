/*
 * Signs the user in by phone and SMS code, by WeChat, or by one-tap authentication, and leaves
 * once any of them succeeds. Every success path posts event 40992 with the user id. This activity
 * subscribes to that same event through EventBus, so its own success and a bind finished in
 * BindWxPhoneActivity both end in backToWhereTheUserWas. New WeChat users go to
 * BindWxPhoneActivity with the returned LoginInfoEntity. The one-tap button shows only for
 * JIGUANGStyle.
 */
package com.norvovia.ui.login

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.R
import com.norvovia.bean.LoginUIStyleBean
import com.norvovia.databinding.ActivityLoginBinding
import com.norvovia.utils.ConfigUtils
import com.norvovia.utils.JiGuangLoginUtils
import com.norvovia.utils.LoginUtils
import com.norvovia.viewmodel.LoginViewModel
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.bean.MessageEvent
import common.EventBusHelper
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Phone and SMS code, WeChat, or the operator's one-tap login, in the style the app setting picks. */
class LoginActivity : BaseActivity<LoginViewModel, ActivityLoginBinding>() {

    override fun getViewModelClass() = LoginViewModel::class.java

    override fun createViewBinding() = ActivityLoginBinding.inflate(layoutInflater)

    override fun initView() {
        // Callers can hide the back button with key_hide_back_btn; without the extra it stays
        // visible.
        binding.ivBack.visibility = if (intent.getBooleanExtra("key_hide_back_btn", false)) View.GONE else View.VISIBLE
        binding.ivBack.setOnClickListener { finish() }
        binding.btnSendCode.setOnClickListener { phone()?.let { viewModel.sendSmsCode(it) } }
        binding.btnLogin.setOnClickListener {
            val phone = phone() ?: return@setOnClickListener
            val code = binding.etCode.text.toString().trim()
            if (code.isEmpty()) ToastUtils.show(getString(R.string.login_code_hint))
            else viewModel.loginWithPhoneCode(phone, code)
        }
        binding.btnWechat.setOnClickListener {
            // Setting the guidance state to 0 means the auth code event is handled here rather
            // than skipped, as it is for state 3.
            ConfigUtils.mWxLoginGuidance.value = 0
            viewModel.startWechatLogin()
        }
        binding.btnOneTap.setOnClickListener { JiGuangLoginUtils.loginAuth(this) { viewModel.loginWithToken(it) } }
    }

    override fun initData() {
        EventBusHelper.register(this)
        // Any nonzero status counts as success. cookieState counts too, on every emission whatever
        // its value.
        lifecycleScope.launch { viewModel.loginStatus.collect { if (it != 0) onLoggedIn() } }
        lifecycleScope.launch { viewModel.cookieState.collect { onLoggedIn() } }
        lifecycleScope.launch {
            viewModel.newUserFlow.collect {
                startActivity(Intent(this@LoginActivity, BindWxPhoneActivity::class.java).putExtra("type", 1).putExtra("loginInfoEntity", it))
            }
        }
        lifecycleScope.launch {
            viewModel.loginStyle.collect {
                binding.btnOneTap.visibility = if (it == LoginUIStyleBean.JIGUANGStyle) View.VISIBLE else View.GONE
            }
        }
        lifecycleScope.launch {
            // refreshLoginStyleConfig starts only after getAppBasicSettingApi returns, inside the
            // same coroutine.
            LoginUtils.getAppBasicSettingApi()
            viewModel.refreshLoginStyleConfig()
        }
    }

    private fun phone(): String? = binding.etPhone.text.toString().trim().ifEmpty {
        ToastUtils.show(getString(R.string.login_phone_hint))
        null
    }

    /**
     * The WeChat auth code from WXEntryActivity (unless the authorization dialog waits for it), and
     * the login signal, also when a new WeChat user finished it by binding a phone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {
        when (event.code) {
            // 655365 carries the WeChat auth code as content; the event is ignored when content is
            // null or the guidance state is 3.
            655365 -> if (ConfigUtils.mWxLoginGuidance.value != 3) event.content?.let { viewModel.loginWithWechat(it) }
            40992 -> backToWhereTheUserWas()
        }
    }

    private fun onLoggedIn() = EventBusHelper.post(MessageEvent(40992, UserSession.getUserId()))

    /** Back to the screen below, or to home when there is none; home opens any pending topic or link. */
    private fun backToWhereTheUserWas() {
        // Once finishing has begun, a repeated 40992 event is ignored, so the launch intent is not
        // started twice.
        if (isFinishing) return
        // As the task root, finishing would leave nothing behind, so the package's launch intent
        // is started first.
        if (isTaskRoot) packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }

    override fun onDestroy() {
        // Matches the registration in initData, so no events reach a destroyed activity.
        EventBusHelper.unregister(this)
        super.onDestroy()
    }
}
