package com.alrono.lianmeng.live.diet.bean

import java.util.UUID

/**
 * 健康问答
 */
data class DietQA(
    val id: String = UUID.randomUUID().toString(),
    val question: String,
    val answer: String,
    val category: TipCategory,
    val viewCount: Int = 0,
    val isHot: Boolean = false
)
