/*
 * Lets the user enter an invitation code when the account has no inviter yet. initData first
 * subscribes to the view model's flows, then calls checkInviteRelation; its answer hides or shows
 * the input and join button. A true result on joinJdtResult closes the screen.
 */
package com.norvovia.ui.login

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.share.ToastUtils
import com.norvovia.R
import com.norvovia.databinding.ActivityBindInvitationCodeBinding
import com.norvovia.viewmodel.LoginViewModel
import com.vellevik.lib_base.base.BaseActivity
import kotlinx.coroutines.launch

/** Joins JDT (聚店通) with an invitation code, unless the account already has an inviter. */
class BindInvitationCodeActivity : BaseActivity<LoginViewModel, ActivityBindInvitationCodeBinding>() {

    override fun getViewModelClass() = LoginViewModel::class.java

    override fun createViewBinding() = ActivityBindInvitationCodeBinding.inflate(layoutInflater)

    override fun initView() {
        binding.ivBack.setOnClickListener { finish() }
        binding.btnJoin.setOnClickListener {
            // A code that is blank after trimming is rejected with a toast and never reaches the
            // view model.
            val code = binding.etInviteCode.text.toString().trim()
            if (code.isEmpty()) ToastUtils.show(getString(R.string.login_invite_hint)) else viewModel.joinJdt(code)
        }
    }

    override fun initData() {
        lifecycleScope.launch {
            viewModel.hasInviteRelation.collect { has ->
                binding.tvRelation.text = if (has) "已绑定邀请关系" else "未绑定邀请关系"
                binding.etInviteCode.visibility = if (has) View.GONE else View.VISIBLE
                binding.btnJoin.visibility = if (has) View.GONE else View.VISIBLE
            }
        }
        // A false result keeps the screen open so the user can try another code.
        lifecycleScope.launch { viewModel.joinJdtResult.collect { if (it) finish() } }
        viewModel.checkInviteRelation()
    }
}
