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
) {
    /** The form the Java data providers call: mask marks the defaulted parameters; a null id gets a stable one. */
    constructor(
        id: String?, name: String, category: RecipeCategory, difficulty: Difficulty, time: Int, calories: Int,
        servings: Int, imageUrl: String?, description: String?, tags: List<String>?, ingredients: List<Ingredient>?,
        steps: List<CookingStep>?, nutrition: RecipeNutrition?, tips: String?, isFavorite: Boolean,
        viewCount: Int, likeCount: Int, mask: Int, marker: Any?
    ) : this(
        id ?: "${category.name}_$name", name, category, difficulty, time, calories,
        if (mask and (1 shl 6) != 0) 1 else servings, imageUrl ?: "", description ?: "", tags ?: emptyList(),
        ingredients ?: emptyList(), steps ?: emptyList(), nutrition ?: RecipeNutrition(), tips ?: "",
        isFavorite, viewCount, likeCount
    )
}
