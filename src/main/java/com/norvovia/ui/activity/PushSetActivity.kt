/*
 * Hosts one PushSetH5Fragment inside the activity's root view.
 */
package com.norvovia.ui.activity

import com.norvovia.databinding.ActivityPushSetBinding
import com.norvovia.ui.fragment.PushSetH5Fragment
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.BaseViewModel

/** Message settings: the room's settings page in [PushSetH5Fragment]. */
class PushSetActivity : BaseActivity<BaseViewModel, ActivityPushSetBinding>() {

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun createViewBinding() = ActivityPushSetBinding.inflate(layoutInflater)

    override fun initView() {
        // After a recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the root holds none; otherwise the page would appear twice.
        if (supportFragmentManager.findFragmentById(binding.root.id) == null) {
            supportFragmentManager.beginTransaction().add(binding.root.id, PushSetH5Fragment()).commitNow()
        }
    }
}
