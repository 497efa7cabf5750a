/*
 * Shows a row of food category chips, built from every FoodCategory, above a two-column grid of
 * foods, all driven by a DietViewModel shared with the parent fragment or activity. Tapping a chip
 * only tells the view model which category is selected. The highlight changes when the category
 * LiveData emits, and the grid is refilled when the foods LiveData emits. categoryViews links each
 * category to its chip and is what highlightCategory walks, so it must be filled before any
 * highlight has an effect.
 */
package com.alrono.lianmeng.live.diet.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.R
import com.norvovia.databinding.FragmentAlronoFoodEncyclopediaBinding
import com.alrono.lianmeng.live.diet.adapter.FoodCategoryAdapter
import com.alrono.lianmeng.live.diet.adapter.FoodEncyclopediaAdapter
import com.alrono.lianmeng.live.diet.bean.FoodCategory
import com.alrono.lianmeng.live.diet.bean.FoodEncyclopedia
import com.alrono.lianmeng.live.diet.viewmodel.DietViewModel

class FoodEncyclopediaFragment : BaseFragment<DietViewModel, FragmentAlronoFoodEncyclopediaBinding>() {

    companion object {
        fun newInstance() = FoodEncyclopediaFragment()
    }

    private lateinit var foodAdapter: FoodEncyclopediaAdapter
    private lateinit var categoryAdapter: FoodCategoryAdapter
    /**
     * Filled in setupCategoryList and cleared together with the container, so a rebuilt view holds
     * only its own chips.
     */
    private val categoryViews = mutableMapOf<FoodCategory, TextView>()

    override fun getViewModelClass(): Class<DietViewModel> = DietViewModel::class.java

    override fun getViewModelStoreOwner(): ViewModelStoreOwner {
        return try {
            requireParentFragment()
        } catch (e: IllegalStateException) {
            requireActivity()
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAlronoFoodEncyclopediaBinding {
        return FragmentAlronoFoodEncyclopediaBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        setupCategoryList()
        setupFoodList()
    }

    override fun observeViewModel() {
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed.
        // updateFoodList relies on foodAdapter, which is lateinit and exists only after
        // setupFoodList has run.
        viewModel.foods.observe(viewLifecycleOwner) { list ->
            updateFoodList(list)
        }

        viewModel.category.observe(viewLifecycleOwner) { category ->
            updateSelectedCategory(category)
        }
    }

    private fun updateFoodList(list: List<FoodEncyclopedia>) {
        foodAdapter.submitList(list)
    }

    private fun updateSelectedCategory(category: FoodCategory) {
        highlightCategory(category)
    }

    private fun setupCategoryList() {
        // One chip per enum constant, in declaration order.
        val categories = FoodCategory.values().toList()

        binding.categoryContainer.removeAllViews()
        categoryViews.clear()

        categories.forEach { category ->
            val tabView = TextView(requireContext()).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // This margin and the padding below are raw pixels, not dp.
                    marginEnd = 16
                }
                setPadding(24, 12, 24, 12)
                text = category.displayName
                textSize = 14f
                // The click does not highlight directly. The chip changes only once the view model
                // publishes the category.
                setOnClickListener {
                    onCategoryClicked(category, it)
                }
            }
            categoryViews[category] = tabView
            binding.categoryContainer.addView(tabView)
        }

        // 默认高亮 STAPLE 分类
        highlightCategory(FoodCategory.STAPLE)
    }

    private fun onCategoryClicked(category: FoodCategory, view: View) {
        viewModel.selectFoodCategory(category)
    }

    private fun setupFoodList() {
        foodAdapter = FoodEncyclopediaAdapter { food ->
            onFoodClicked(food)
        }
        binding.foodList.apply {
            // A span count of 2 lays foods out two per row.
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = foodAdapter
        }
    }

    private fun onFoodClicked(food: FoodEncyclopedia) {
    }

    /**
     * Gives the selected style to the chip matching the category and the normal style to every
     * other chip. While the map is empty, nothing changes.
     */
    private fun highlightCategory(category: FoodCategory) {
        categoryViews.forEach { (cat, tabView) ->
            if (cat == category) {
                tabView.setBackgroundResource(R.drawable.diet_category_selected)
                tabView.setTextColor(resources.getColor(android.R.color.white))
            } else {
                tabView.setBackgroundResource(R.drawable.diet_category_normal)
                tabView.setTextColor(resources.getColor(android.R.color.black))
            }
        }
    }
}
