/*
 * Shows food categories as a list of labels and reports a tapped category to onClick. A new list
 * goes in through submitList, and DIFF decides which rows change.
 */
package com.alrono.lianmeng.live.diet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.databinding.ItemDietCategoryBinding
import com.alrono.lianmeng.live.diet.bean.FoodCategory

/**
 * 食物分类标签列表
 */
class FoodCategoryAdapter(
    private val onClick: (FoodCategory) -> Unit
) : ListAdapter<FoodCategory, FoodCategoryAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemDietCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemDietCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(category: FoodCategory) {
            // The item layout's root view is itself the label, so it takes the text directly.
            binding.root.text = category.displayName
            // The listener is replaced on every bind, so a recycled row reports the category it
            // now shows.
            binding.root.setOnClickListener { onClick(category) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FoodCategory>() {
            // Identity uses full equality, so a category whose equals result changes counts as a
            // removal plus an insertion rather than an update.
            override fun areItemsTheSame(oldItem: FoodCategory, newItem: FoodCategory) = oldItem == newItem
            override fun areContentsTheSame(oldItem: FoodCategory, newItem: FoodCategory) = oldItem == newItem
        }
    }
}
