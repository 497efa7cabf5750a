/*
 * Describes one meal in a plan; the secondary constructor maps mealType and ingredients onto type
 * and foods and leaves recipeId null.
 */
package com.alrono.lianmeng.live.diet.bean

data class PlanMeal(
    val type: MealType,
    val name: String,
    val calories: Int,
    val foods: List<String>,
    val recipeId: String? = null
) {
    /** The form PlanDataProvider calls. */
    constructor(mealType: MealType, name: String, calories: Int, ingredients: List<String>) :
        this(type = mealType, name = name, calories = calories, foods = ingredients)
}
