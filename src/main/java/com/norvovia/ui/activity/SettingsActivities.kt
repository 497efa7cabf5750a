/*
 * Two screens share one settings layout, and each hides the rows that belong to the other.
 * ManageSettingsActivity shows personal information, privacy policy and user agreement.
 * SoftwareSettingsActivity shows message settings, privacy management and logout, and its privacy
 * management row opens ManageSettingsActivity through IntentUtils. Both close on the back button.
 */
package com.norvovia.ui.activity

import android.view.View
import com.norvovia.R
import com.norvovia.databinding.ActivitySettingsBinding
import com.norvovia.ui.fragment.InfoCollectionPersonalFragment
import com.norvovia.utils.IntentUtils
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.BaseViewModel

/** Privacy management: the personal information collected, the privacy policy and the user agreement. */
class ManageSettingsActivity : BaseActivity<BaseViewModel, ActivitySettingsBinding>() {

    companion object {
        const val USER_AGREEMENT_URL = "https://app.example/live/page/protocol?id=com.example.live&type=userAgreement"
        const val PRIVACY_POLICY_URL = "https://app.example/live/page/protocol?id=com.example.live&type=privacyAgreement"
    }

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun createViewBinding() = ActivitySettingsBinding.inflate(layoutInflater)

    override fun initView() {
        binding.tvTitle.setText(R.string.settings_manage)
        binding.ivBack.setOnClickListener { finish() }
        // replace rather than add, so repeated taps leave a single InfoCollectionPersonalFragment
        // in flContainer. commitNow applies the change before the listener returns.
        binding.tvPersonalInfo.setOnClickListener {
            supportFragmentManager.beginTransaction()
                .replace(binding.flContainer.id, InfoCollectionPersonalFragment())
                .commitNow()
        }
        // Both documents open through the same IntentUtils call; only the URL passed differs.
        binding.tvPrivacyPolicy.setOnClickListener { IntentUtils.startPrivacyPolicyActivity(this, PRIVACY_POLICY_URL) }
        binding.tvUserAgreement.setOnClickListener { IntentUtils.startPrivacyPolicyActivity(this, USER_AGREEMENT_URL) }
        // Hides the rows that only SoftwareSettingsActivity uses.
        listOf(binding.tvMsgSetting, binding.tvManageSetting, binding.tvLogout).forEach { it.visibility = View.GONE }
    }
}

/** Settings: message settings, privacy management and logout. */
class SoftwareSettingsActivity : BaseActivity<BaseViewModel, ActivitySettingsBinding>() {

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun createViewBinding() = ActivitySettingsBinding.inflate(layoutInflater)

    override fun initView() {
        binding.tvTitle.setText(R.string.software_settings)
        binding.ivBack.setOnClickListener { finish() }
        binding.tvMsgSetting.setOnClickListener { IntentUtils.startPushSetActivity(this) }
        binding.tvManageSetting.setOnClickListener { IntentUtils.startManageSettingsActivity(this) }
        binding.tvLogout.setOnClickListener { IntentUtils.logout(this) }
        // Hides the rows that only ManageSettingsActivity uses, so each of the six rows appears on
        // just one of the two screens.
        listOf(binding.tvPersonalInfo, binding.tvPrivacyPolicy, binding.tvUserAgreement).forEach { it.visibility = View.GONE }
    }
}
