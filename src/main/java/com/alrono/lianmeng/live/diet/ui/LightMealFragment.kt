/*
 * Shows the light-meal plans from the shared DietViewModel in a list whose rows can be joined,
 * quit or tapped. The plans LiveData observer feeds LightMealPlanAdapter, and the adapter's
 * callbacks call back into the ViewModel. A join or quit therefore shows in the list only when an
 * updated plans list is emitted.
 */
package com.alrono.lianmeng.live.diet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.databinding.FragmentAlronoLightMealBinding
import com.alrono.lianmeng.live.diet.adapter.LightMealPlanAdapter
import com.alrono.lianmeng.live.diet.viewmodel.DietViewModel

/**
 * 饮食管理模块 - 轻食计划Fragment
 * 显示轻食计划列表，支持加入和退出计划
 */
class LightMealFragment : BaseFragment<DietViewModel, FragmentAlronoLightMealBinding>() {

    companion object {
        fun newInstance() = LightMealFragment()
    }

    private lateinit var planAdapter: LightMealPlanAdapter

    override fun getViewModelClass() = DietViewModel::class.java
    /**
     * Same owner lookup as the sibling diet tabs: the parent fragment if there is one, otherwise
     * the activity.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner =
        try { requireParentFragment() } catch (e: IllegalStateException) { requireActivity() }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAlronoLightMealBinding {
        return FragmentAlronoLightMealBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        setupPlanList()
    }

    override fun observeData() {
        // planAdapter must be set by setupPlanList before the first plans emission arrives.
        getViewModel().plans.observe(viewLifecycleOwner) { plans ->
            planAdapter.submitList(plans)
        }
    }

    private fun setupPlanList() {
        planAdapter = LightMealPlanAdapter(
            onJoinToggle = { plan ->
                if (plan.isJoined) {
                    getViewModel().quitPlan(plan.id)
                    Toast.makeText(requireContext(), "已退出 ${plan.name}", Toast.LENGTH_SHORT).show()
                } else {
                    getViewModel().joinPlan(plan.id)
                    Toast.makeText(requireContext(), "已加入 ${plan.name}", Toast.LENGTH_SHORT).show()
                }
            },
            onPlanClick = { plan -> showPlanDetail(plan.id) }
        )

        val layoutManager = LinearLayoutManager(requireContext())
        getBinding().planList.layoutManager = layoutManager
        getBinding().planList.adapter = planAdapter
    }

    private fun showPlanDetail(planId: String) {
        Toast.makeText(requireContext(), "查看计划详情", Toast.LENGTH_SHORT).show()
    }
}
