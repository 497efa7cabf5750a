/*
 * Hosts four tabbed sections and swaps their child fragments inside one container, keeping hidden
 * children alive instead of replacing them. initView adds the tabs and their listener, then posts
 * the first switch to tab 0. After that, each tab change to a new position runs showChildFragment,
 * which hides every child and then adds or shows the target. onDestroyView removes all children,
 * so a recreated view builds them again.
 */
package com.alrono.lianmeng.live.diet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.tabs.TabLayout
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.R
import com.norvovia.databinding.FragmentAlronoDietEncyclopediaBinding
import com.alrono.lianmeng.live.diet.viewmodel.DietViewModel

class DietEncyclopediaFragment : BaseFragment<DietViewModel, FragmentAlronoDietEncyclopediaBinding>() {

    private var selectedTab = 0

    override fun getViewModelClass(): Class<DietViewModel> = DietViewModel::class.java

    /**
     * requireParentFragment throws IllegalStateException when this fragment is not nested, so the
     * DietViewModel is scoped to the parent fragment if there is one and to the activity
     * otherwise.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner {
        return try {
            requireParentFragment()
        } catch (e: IllegalStateException) {
            requireActivity()
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAlronoDietEncyclopediaBinding {
        return FragmentAlronoDietEncyclopediaBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // A new view starts on the first tab, as its TabLayout does.
        selectedTab = 0
        setupTabs()
        // The first switch runs later from the root view's queue, which is why showInitialTab
        // rechecks that the fragment is still added.
        binding.root.post { showInitialTab() }
    }

    override fun observeViewModel() {}

    private fun showInitialTab() {
        if (!isAdded || isDetached) return
        showChildFragment(0)
    }

    private fun setupTabs() {
        val tabs = listOf("食物百科", "食谱推荐", "健康知识", "轻食计划")
        tabs.forEach { title ->
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(title))
        }

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position ?: 0
                // Selecting the position already shown commits nothing.
                if (position != selectedTab) {
                    selectedTab = position
                    showChildFragment(position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun showChildFragment(position: Int) {
        if (!isAdded || isDetached) return

        val transaction = childFragmentManager.beginTransaction()

        // 隐藏所有已存在的 fragment
        childFragmentManager.fragments.forEach { fragment ->
            transaction.hide(fragment)
        }

        // Reuses the child registered under the tag when present. Example: position 2 looks up the
        // tips tag and creates a HealthTipsFragment only if none is found. Any position outside 1
        // to 3 falls back to the food tab.
        val (tag, fragment) = when (position) {
            1 -> TAG_RECIPE to (childFragmentManager.findFragmentByTag(TAG_RECIPE) ?: RecipeFragment.newInstance())
            2 -> TAG_TIPS to (childFragmentManager.findFragmentByTag(TAG_TIPS) ?: HealthTipsFragment.newInstance())
            3 -> TAG_PLAN to (childFragmentManager.findFragmentByTag(TAG_PLAN) ?: LightMealFragment.newInstance())
            else -> TAG_FOOD to (childFragmentManager.findFragmentByTag(TAG_FOOD) ?: FoodEncyclopediaFragment.newInstance())
        }

        if (!fragment.isAdded) {
            transaction.add(R.id.fragment_container, fragment, tag)
        } else {
            transaction.show(fragment)
        }

        // A synchronous commit keeps childFragmentManager.fragments current for the next switch.
        // Allowing state loss avoids an exception if this runs after state was saved.
        transaction.commitNowAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Without this, a child kept under its tag would only be shown again in the new view
        // rather than added to it.
        childFragmentManager.fragments.forEach { fragment ->
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
        super.onDestroyView()
    }

    companion object {
        const val TAG_FOOD = "food"
        const val TAG_RECIPE = "recipe"
        const val TAG_PLAN = "plan"
        const val TAG_TIPS = "tips"

        fun newInstance() = DietEncyclopediaFragment()
    }
}
