/*
 * Lists recipes with difficulty, time, calories, tags and a favorite button. The button calls
 * onFavoriteToggle, and the rest of the row calls onRecipeClick. The star label changes only when
 * a recipe with a new isFavorite value is submitted.
 */
package com.alrono.lianmeng.live.diet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.databinding.ItemDietRecipeBinding
import com.alrono.lianmeng.live.diet.bean.Recipe

/**
 * 菜谱列表，收藏状态取自 Recipe.isFavorite
 */
class RecipeAdapter(
    private val onRecipeClick: (Recipe) -> Unit,
    private val onFavoriteToggle: (Recipe) -> Unit
) : ListAdapter<Recipe, RecipeAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemDietRecipeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemDietRecipeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(recipe: Recipe) {
            binding.tvRecipeName.text = recipe.name
            // The parts are joined with " · ": "easy", 15 and 320 give "easy · 15分钟 · 320千卡".
            binding.tvRecipeInfo.text =
                "${recipe.difficulty.displayName} · ${recipe.time}分钟 · ${recipe.calories}千卡"
            // Tags are separated by spaces; an empty list leaves the view blank.
            binding.tvRecipeTags.text = recipe.tags.joinToString(" ")
            // A favorited recipe shows a filled star with the saved label; any other recipe shows
            // a hollow star.
            binding.btnFavorite.text = if (recipe.isFavorite) "★ 已收藏" else "☆ 收藏"
            binding.btnFavorite.setOnClickListener { onFavoriteToggle(recipe) }
            binding.root.setOnClickListener { onRecipeClick(recipe) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Recipe>() {
            // Rows match by id; a changed isFavorite makes the contents differ, so the row
            // rebinds.
            override fun areItemsTheSame(oldItem: Recipe, newItem: Recipe) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Recipe, newItem: Recipe) = oldItem == newItem
        }
    }
}
