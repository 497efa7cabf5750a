/*
 * Holds an ingredient's name, free-text amount and calories, which default to zero.
 */
package com.alrono.lianmeng.live.diet.bean

data class Ingredient(
    val name: String,
    val amount: String,
    val calories: Int = 0
)
