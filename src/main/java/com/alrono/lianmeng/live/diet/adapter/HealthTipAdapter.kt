/*
 * Lists health tips with title, summary, colored category and read time, passing a tapped tip to
 * onClick. Rows are matched by id when a new list is submitted.
 */
package com.alrono.lianmeng.live.diet.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.databinding.ItemDietTipBinding
import com.alrono.lianmeng.live.diet.bean.HealthTip

/**
 * 健康小贴士列表，分类名用分类自己的颜色
 */
class HealthTipAdapter(
    private val onClick: (HealthTip) -> Unit
) : ListAdapter<HealthTip, HealthTipAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemDietTipBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemDietTipBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(tip: HealthTip) {
            binding.tvTipTitle.text = tip.title
            binding.tvTipSummary.text = tip.summary
            binding.tvTipCategory.text = tip.category.displayName
            // category.color must be a string Color.parseColor accepts, such as "#FF8800";
            // otherwise bind throws IllegalArgumentException.
            binding.tvTipCategory.setTextColor(Color.parseColor(tip.category.color))
            // Read time is in minutes: 5 shows as "5分钟".
            binding.tvTipReadTime.text = "${tip.readTime}分钟"
            // The listener is reset on each bind, so a recycled row reports its current tip.
            binding.root.setOnClickListener { onClick(tip) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<HealthTip>() {
            // Matching by id lets an edited tip with the same id update its row rather than being
            // replaced.
            override fun areItemsTheSame(oldItem: HealthTip, newItem: HealthTip) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: HealthTip, newItem: HealthTip) = oldItem == newItem
        }
    }
}
