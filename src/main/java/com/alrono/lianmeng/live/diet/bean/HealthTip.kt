/*
 * Describes one health tip as an immutable value: the primary constructor supplies defaults, and a
 * second constructor takes nullable text plus a bit mask choosing which defaults apply.
 */
package com.alrono.lianmeng.live.diet.bean

import java.util.UUID

/**
 * In the mask form, bit 6 forces readTime to 3 and bit 9 forces publishTime to now; other bits are
 * ignored. Null summary or imageUrl become empty. For example, mask 64 with readTime 5 gives 3,
 * and a null id with category name X and title Y gives X_Y.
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
) {
    /** The form the Java data providers call: mask marks the defaulted parameters; a null id gets a stable one. */
    constructor(
        id: String?, title: String, category: TipCategory, content: String, summary: String?, imageUrl: String?,
        readTime: Int, isFavorite: Boolean, viewCount: Int, publishTime: Long, mask: Int, marker: Any?
    ) : this(
        id ?: "${category.name}_$title", title, category, content, summary ?: "", imageUrl ?: "",
        if (mask and (1 shl 6) != 0) 3 else readTime, isFavorite, viewCount,
        if (mask and (1 shl 9) != 0) System.currentTimeMillis() else publishTime
    )
}
