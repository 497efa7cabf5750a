/*
 * Completes a WeChat login for a new user by binding a phone number. The LoginInfoEntity passed in
 * the intent is handed to the view model before any request is made. The user then asks for an SMS
 * code and binds with phone and code. When loginStatus reaches 1, the screen posts event 40992
 * with the user id and finishes.
 */
package com.norvovia.ui.login

import androidx.lifecycle.lifecycleScope
import app.share.ToastUtils
import app.share.UserSession
import com.norvovia.R
import com.norvovia.bean.LoginInfoEntity
import com.norvovia.databinding.ActivityBindWxPhoneBinding
import com.norvovia.viewmodel.LoginViewModel
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.bean.MessageEvent
import common.EventBusHelper
import kotlinx.coroutines.launch

/** A new WeChat user binds a phone with an SMS code, which completes the login. */
class BindWxPhoneActivity : BaseActivity<LoginViewModel, ActivityBindWxPhoneBinding>() {

    override fun getViewModelClass() = LoginViewModel::class.java

    override fun createViewBinding() = ActivityBindWxPhoneBinding.inflate(layoutInflater)

    override fun initView() {
        // A missing extra leaves loginInfo null.
        @Suppress("DEPRECATION")
        viewModel.loginInfo = intent.getSerializableExtra("loginInfoEntity") as LoginInfoEntity?
        binding.ivBack.setOnClickListener { finish() }
        binding.btnSendCode.setOnClickListener { phone()?.let { viewModel.sendSmsCodeWithAppId(it) } }
        binding.btnBind.setOnClickListener {
            val phone = phone() ?: return@setOnClickListener
            val code = binding.etCode.text.toString().trim()
            if (code.isEmpty()) ToastUtils.show(getString(R.string.login_code_hint))
            else viewModel.bindAccountPhone(phone, code)
        }
    }

    override fun initData() {
        lifecycleScope.launch {
            viewModel.loginStatus.collect {
                if (it == 1) {
                    EventBusHelper.post(MessageEvent(40992, UserSession.getUserId()))
                    finish()
                }
            }
        }
    }

    /**
     * Returns the trimmed phone, or shows a toast and returns null when it is empty; both buttons
     * stop early on null.
     */
    private fun phone(): String? = binding.etPhone.text.toString().trim().ifEmpty {
        ToastUtils.show(getString(R.string.login_phone_hint))
        null
    }
}
