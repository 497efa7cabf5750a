/*
 * Pairs one numbered plan day with its meals and calorie total.
 */
package com.alrono.lianmeng.live.diet.bean

data class DailyPlan(
    val day: Int,
    val totalCalories: Int,
    val meals: List<PlanMeal>
)
