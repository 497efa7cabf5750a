/*
 * Holds a meal plan's type, length, calorie goal, tags, daily plans and join status as one
 * immutable value.
 */
package com.alrono.lianmeng.live.diet.bean

import java.util.UUID

/**
 * Without an explicit id, each instance gets a new random UUID, while copy() keeps the existing
 * id.
 */
data class LightMealPlan(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val type: PlanType,
    val duration: Int,
    val targetCalories: Int,
    val description: String = "",
    val imageUrl: String = "",
    val tags: List<String> = emptyList(),
    val dailyPlans: List<DailyPlan> = emptyList(),
    val isJoined: Boolean = false,
    val joinCount: Int = 0
)
