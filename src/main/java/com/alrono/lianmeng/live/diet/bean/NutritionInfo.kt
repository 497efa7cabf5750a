/*
 * Holds one nutrient amount with its unit and its share of daily intake, which is zero unless
 * given.
 */
package com.alrono.lianmeng.live.diet.bean

data class NutritionInfo(
    val name: String,
    val value: Float,
    val unit: String,
    val dailyPercent: Float = 0f
)
