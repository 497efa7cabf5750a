package com.norvovia.utils

/** Who asks (tag), which room domain, and how long the call may take. */
data class CostContext(
    val tag: String,
    val domain: String,
    val timeoutMs: Long,
)
