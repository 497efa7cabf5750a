/*
 * Lists food entries with name, calories per 100 g, and protein, carbohydrate and fat. Taps go to
 * onClick, and DIFF matches rows by id across submitted lists.
 */
package com.alrono.lianmeng.live.diet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.databinding.ItemDietFoodBinding
import com.alrono.lianmeng.live.diet.bean.FoodEncyclopedia

/**
 * 食物百科列表，每格显示名称、每100克热量和三大营养素
 */
class FoodEncyclopediaAdapter(
    private val onClick: (FoodEncyclopedia) -> Unit
) : ListAdapter<FoodEncyclopedia, FoodEncyclopediaAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemDietFoodBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemDietFoodBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(food: FoodEncyclopedia) {
            binding.tvFoodName.text = food.name
            // The unit follows the value: calories 52 shows as "52千卡/100克".
            binding.tvFoodCalories.text = "${food.calories}千卡/100克"
            // Protein, carbohydrate and fat are in grams; values 0.3, 14 and 0.2 show as "蛋白质0.3g
            // 碳水14g 脂肪0.2g".
            binding.tvFoodNutrients.text = "蛋白质${food.protein}g 碳水${food.carbs}g 脂肪${food.fat}g"
            binding.root.setOnClickListener { onClick(food) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FoodEncyclopedia>() {
            // The same id means the same row. If any other field differs, areContentsTheSame is
            // false and the row is rebound in place rather than removed and re-added.
            override fun areItemsTheSame(oldItem: FoodEncyclopedia, newItem: FoodEncyclopedia) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: FoodEncyclopedia, newItem: FoodEncyclopedia) =
                oldItem == newItem
        }
    }
}
