/*
 * Describes one food entry as an immutable value holding category, calories, nutrient amounts and
 * lists of advice text.
 */
package com.alrono.lianmeng.live.diet.bean

import java.util.UUID

/**
 * Each construction without an explicit id draws a fresh random UUID, so entries with equal
 * content still compare unequal.
 */
data class FoodEncyclopedia(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val category: FoodCategory,
    val calories: Int,
    val protein: Float = 0f,
    val carbs: Float = 0f,
    val fat: Float = 0f,
    val fiber: Float = 0f,
    val sugar: Float = 0f,
    val sodium: Float = 0f,
    val imageUrl: String = "",
    val description: String = "",
    val benefits: List<String> = emptyList(),
    val suitableFor: List<String> = emptyList(),
    val unsuitableFor: List<String> = emptyList(),
    val cookingTips: List<String> = emptyList()
)
