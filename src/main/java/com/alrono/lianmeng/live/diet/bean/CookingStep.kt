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
) {
    /** The form the Java data providers call: mask marks the parameters that take their defaults. */
    constructor(stepNumber: Int, description: String, imageUrl: String?, duration: Int, mask: Int, marker: Any?) :
        this(stepNumber, description, imageUrl ?: "", duration)
}
