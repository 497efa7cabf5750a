/*
 * Lists light-meal plans with type, description, length, daily calorie target and participant
 * count. Taps on the join button go to onJoinToggle, and taps elsewhere on the row go to
 * onPlanClick. The adapter never changes isJoined itself, so the button text follows only the
 * plans in the submitted list.
 */
package com.alrono.lianmeng.live.diet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvovia.databinding.ItemLightMealPlanBinding
import com.alrono.lianmeng.live.diet.bean.LightMealPlan

/**
 * 轻食计划列表，按钮文字随 isJoined 切换
 */
class LightMealPlanAdapter(
    private val onJoinToggle: (LightMealPlan) -> Unit,
    private val onPlanClick: (LightMealPlan) -> Unit
) : ListAdapter<LightMealPlan, LightMealPlanAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemLightMealPlanBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemLightMealPlanBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(plan: LightMealPlan) {
            binding.tvPlanName.text = plan.name
            binding.tvPlanType.text = plan.type.displayName
            binding.tvPlanDescription.text = plan.description
            // Duration is in days and the target in kcal per day: 21 and 1200 show as "21天" and
            // "1200千卡/天".
            binding.tvPlanDuration.text = "${plan.duration}天"
            binding.tvPlanCalories.text = "${plan.targetCalories}千卡/天"
            binding.tvJoinCount.text = "${plan.joinCount}人参与"
            // Joined plans show a leave label; other plans show a join label.
            binding.btnJoin.text = if (plan.isJoined) "已加入·退出" else "加入计划"
            binding.btnJoin.setOnClickListener { onJoinToggle(plan) }
            binding.root.setOnClickListener { onPlanClick(plan) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<LightMealPlan>() {
            override fun areItemsTheSame(oldItem: LightMealPlan, newItem: LightMealPlan) = oldItem.id == newItem.id
            // A resubmitted plan with isJoined flipped compares unequal, so the row is rebound and
            // the button text updates.
            override fun areContentsTheSame(oldItem: LightMealPlan, newItem: LightMealPlan) = oldItem == newItem
        }
    }
}
