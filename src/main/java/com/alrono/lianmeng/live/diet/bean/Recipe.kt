package com.alrono.lianmeng.live.diet.bean

import java.util.UUID

/**
 * 菜谱数据类
 */
data class Recipe(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val category: RecipeCategory,
    val difficulty: Difficulty,
    val time: Int,
    val calories: Int,
    val servings: Int = 1,
    val imageUrl: String = "",
    val description: String = "",
    val tags: List<String> = emptyList(),
    val ingredients: List<Ingredient> = emptyList(),
    val steps: List<CookingStep> = emptyList(),
    val nutrition: RecipeNutrition = RecipeNutrition(),
    val tips: String = "",
    val isFavorite: Boolean = false,
    val viewCount: Int = 0,
    val likeCount: Int = 0
)
