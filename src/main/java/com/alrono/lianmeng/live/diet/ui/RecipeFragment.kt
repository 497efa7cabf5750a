/*
 * Shows recipes for one RecipeCategory at a time, chosen from a row of tabs built from every
 * RecipeCategory value; there is no All tab. Tapping a tab asks the shared DietViewModel to load
 * that category and restyles the tabs. The recipes LiveData then feeds RecipeAdapter, whose
 * favorite toggle also goes back to the ViewModel by recipe id.
 */
package com.alrono.lianmeng.live.diet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.R
import com.norvovia.databinding.FragmentAlronoRecipeBinding
import com.alrono.lianmeng.live.diet.adapter.RecipeAdapter
import com.alrono.lianmeng.live.diet.bean.RecipeCategory
import com.alrono.lianmeng.live.diet.viewmodel.DietViewModel

/**
 * 饮食管理模块 - 减脂菜谱Fragment
 * 显示菜谱列表，支持分类筛选
 */
class RecipeFragment : BaseFragment<DietViewModel, FragmentAlronoRecipeBinding>() {

    companion object {
        fun newInstance() = RecipeFragment()
    }

    private lateinit var recipeAdapter: RecipeAdapter
    /**
     * Maps each RecipeCategory to its tab; highlightCategory walks the whole map, so the map must
     * contain every tab.
     */
    private val categoryViews = mutableMapOf<RecipeCategory, TextView>()

    override fun getViewModelClass() = DietViewModel::class.java
    /**
     * Uses the parent fragment as the ViewModel owner and falls back to the activity when there is
     * no parent, so sibling tabs can share one DietViewModel.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner =
        try { requireParentFragment() } catch (e: IllegalStateException) { requireActivity() }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAlronoRecipeBinding {
        return FragmentAlronoRecipeBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        setupCategoryTabs()
        setupRecyclerView()
    }

    override fun observeData() {
        // recipeAdapter is lateinit and must be assigned in setupRecyclerView before recipes are
        // delivered here.
        getViewModel().recipes.observe(viewLifecycleOwner) { recipes ->
            recipeAdapter.submitList(recipes)
        }
    }

    private fun setupCategoryTabs() {
        val categories = RecipeCategory.values()
        // Clearing first avoids duplicate tabs and stale map entries when the tabs are built
        // again.
        getBinding().categoryContainer.removeAllViews()
        categoryViews.clear()

        categories.forEach { category ->
            val view = TextView(requireContext()).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd = 16
                }
                setPadding(24, 12, 24, 12)
                text = category.displayName
                textSize = 14f
                setOnClickListener {
                    getViewModel().loadRecipesByCategory(category)
                    highlightCategory(category)
                }
            }
            categoryViews[category] = view
            getBinding().categoryContainer.addView(view)
        }

        // 选中当前分类（默认早餐）
        highlightCategory(getViewModel().recipeCategory)
    }

    private fun setupRecyclerView() {
        // The favorite toggle passes only the recipe id; the ViewModel decides the new state.
        recipeAdapter = RecipeAdapter(
            // 点击菜谱暂不处理
            onRecipeClick = { },
            onFavoriteToggle = { recipe -> getViewModel().toggleFavoriteRecipe(recipe.id) }
        )

        val layoutManager = LinearLayoutManager(requireContext())
        getBinding().recipeList.layoutManager = layoutManager
        getBinding().recipeList.adapter = recipeAdapter
    }

    private fun highlightCategory(category: RecipeCategory) {
        // Every tab is restyled on each call. The entry equal to category gets the selected
        // drawable and white text, and all others get the normal drawable and black text, so with
        // N categories exactly one tab is highlighted.
        categoryViews.forEach { (cat, view) ->
            if (cat == category) {
                view.setBackgroundResource(R.drawable.diet_category_selected)
                view.setTextColor(resources.getColor(android.R.color.white))
            } else {
                view.setBackgroundResource(R.drawable.diet_category_normal)
                view.setTextColor(resources.getColor(android.R.color.black))
            }
        }
    }
}
