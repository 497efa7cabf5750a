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
) {
    /** The form the Java data providers call: mask marks the defaulted parameters; a null id gets a stable one. */
    constructor(
        id: String?, question: String, answer: String, category: TipCategory, viewCount: Int, isHot: Boolean,
        mask: Int, marker: Any?
    ) : this(id ?: "${category.name}_$question", question, answer, category, viewCount, isHot)
}
