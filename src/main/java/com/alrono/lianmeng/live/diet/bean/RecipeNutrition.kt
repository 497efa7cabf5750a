package com.alrono.lianmeng.live.diet.bean

/**
 * 菜谱营养信息
 */
data class RecipeNutrition(
    val protein: Float = 0f,
    val carbs: Float = 0f,
    val fat: Float = 0f,
    val fiber: Float = 0f
)
