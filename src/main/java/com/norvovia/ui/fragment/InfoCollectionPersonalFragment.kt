/*
 * Sets up a personal-information-collection screen when its view is built. The back button
 * finishes the hosting activity. The description is filled with the app name, and the nickname is
 * read from the user session.
 */
package com.norvovia.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vellevik.lib_base.base.BaseFragment
import com.vellevik.lib_base.base.BaseViewModel
import com.norvovia.R
import com.norvovia.databinding.FragmentPersonalInfoCollectionBinding
import ud.setThrottledClick
import app.share.UserSession

class InfoCollectionPersonalFragment : BaseFragment<BaseViewModel, FragmentPersonalInfoCollectionBinding>() {

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPersonalInfoCollectionBinding {
        return FragmentPersonalInfoCollectionBinding.inflate(inflater, container, false)
    }

    override fun initData() {
    }

    override fun initView() {
        binding.ivBack.setThrottledClick { activity?.finish() }
        // The single %s placeholder takes the app-name string resource, so the sentence always
        // shows the app's configured name.
        binding.tvDescription.text = "你可以查询《%s》对你个人信息收集的情况".format(getString(R.string.app_name))
        binding.tvNickname.text = UserSession.nickname
    }
}
