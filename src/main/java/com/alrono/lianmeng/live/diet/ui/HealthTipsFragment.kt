/*
 * Shows a list of health tips under a row of filter tabs built at runtime: an "All" tab, then one
 * tab per TipCategory value. Tapping a tab asks the shared DietViewModel to reload tips, either
 * all of them or one category, and restyles the tabs. The tips LiveData observer then hands the
 * new list to HealthTipAdapter. The tab views are kept in categoryViews and allTab so
 * highlightCategory can restyle them without searching the container.
 */
package com.alrono.lianmeng.live.diet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.R
import com.norvovia.databinding.FragmentAlronoHealthTipsBinding
import com.alrono.lianmeng.live.diet.adapter.HealthTipAdapter
import com.alrono.lianmeng.live.diet.bean.TipCategory
import com.alrono.lianmeng.live.diet.viewmodel.DietViewModel

/**
 * 饮食管理模块 - 健康小贴士Fragment
 * 显示健康小贴士列表，支持按分类筛选
 */
class HealthTipsFragment : BaseFragment<DietViewModel, FragmentAlronoHealthTipsBinding>() {

    companion object {
        fun newInstance() = HealthTipsFragment()
    }

    private lateinit var tipsAdapter: HealthTipAdapter
    /**
     * One TextView per TipCategory, filled in setupCategoryTabs; highlightCategory relies on it
     * holding every category tab.
     */
    private val categoryViews = mutableMapOf<TipCategory, TextView>()
    /**
     * Kept apart from categoryViews because the All tab has no TipCategory key; it stays null
     * until setupCategoryTabs runs.
     */
    private var allTab: TextView? = null

    override fun getViewModelClass() = DietViewModel::class.java
    /**
     * The parent fragment is the owner, so sibling diet tabs can resolve the same DietViewModel.
     * requireParentFragment throws IllegalStateException when the fragment is hosted directly by
     * the activity, and the activity then becomes the owner.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner =
        try { requireParentFragment() } catch (e: IllegalStateException) { requireActivity() }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAlronoHealthTipsBinding {
        return FragmentAlronoHealthTipsBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        setupCategoryTabs()
        setupRecyclerView()
    }

    override fun observeData() {
        // tipsAdapter is lateinit, so setupRecyclerView must have run before the first tips value
        // reaches this observer.
        getViewModel().tips.observe(viewLifecycleOwner) { tips ->
            tipsAdapter.submitList(tips)
        }
    }

    private fun setupCategoryTabs() {
        // 动态创建分类标签
        val categories = TipCategory.values()

        // Clearing both the container and the map first keeps a repeated call from leaving
        // duplicate tabs or stale map entries.
        getBinding().categoryContainer.removeAllViews()
        categoryViews.clear()

        // 添加"全部"按钮
        val allView = TextView(requireContext()).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            ).apply {
                // Margin and padding values here are raw pixels, not dp.
                marginEnd = 16
            }
            setPadding(24, 12, 24, 12)
            text = "全部"
            textSize = 14f
            // The All tab starts in the selected style, the same result highlightCategory(null)
            // gives.
            setBackgroundResource(R.drawable.diet_category_selected)
            setTextColor(resources.getColor(android.R.color.white))
            setOnClickListener {
                getViewModel().loadTips()
                highlightCategory(null)
            }
        }
        getBinding().categoryContainer.addView(allView)
        allTab = allView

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
                    getViewModel().loadTipsByCategory(category)
                    highlightCategory(category)
                }
            }
            categoryViews[category] = view
            getBinding().categoryContainer.addView(view)
        }
    }

    private fun setupRecyclerView() {
        // 点击小贴士暂不处理
        tipsAdapter = HealthTipAdapter { }

        val layoutManager = LinearLayoutManager(requireContext())
        getBinding().tipList.layoutManager = layoutManager
        getBinding().tipList.adapter = tipsAdapter
    }

    private fun highlightCategory(category: TipCategory?) {
        // Every category tab is reset to the normal style first; then the All tab and the chosen
        // tab are styled. For a category X, All turns normal and only X gets white text on the
        // selected drawable; for null, only All is selected.
        categoryViews.forEach { (_, view) ->
            view.setBackgroundResource(R.drawable.diet_category_normal)
            view.setTextColor(resources.getColor(android.R.color.black))
        }
        val allSelected = category == null
        allTab?.setBackgroundResource(if (allSelected) R.drawable.diet_category_selected else R.drawable.diet_category_normal)
        allTab?.setTextColor(resources.getColor(if (allSelected) android.R.color.white else android.R.color.black))
        if (category != null) {
            categoryViews[category]?.apply {
                setBackgroundResource(R.drawable.diet_category_selected)
                setTextColor(resources.getColor(android.R.color.white))
            }
        }
    }
}
