package com.alrono.lianmeng.live.diet.bean

/**
 * imageUrl and duration default to empty and 0, so a step can be built from its number and text
 * alone.
 */
data class CookingStep(
    val stepNumber: Int,
    val description: String,
    val imageUrl: String = "",
    val duration: Int = 0
)
