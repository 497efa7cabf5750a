package com.alrono.lianmeng.live.diet.bean

import java.util.UUID

/**
 * The default id and publishTime are set at construction: a random UUID and current epoch
 * milliseconds.
 */
data class HealthTip(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val category: TipCategory,
    val content: String,
    val summary: String = "",
    val imageUrl: String = "",
    val readTime: Int = 3,
    val isFavorite: Boolean = false,
    val viewCount: Int = 0,
    val publishTime: Long = System.currentTimeMillis()
)
