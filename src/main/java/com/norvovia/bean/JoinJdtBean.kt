package com.norvovia.bean

/** The answer to joining JDT (聚店通) with an invitation code. */
data class JoinJdtBean(val success: Boolean? = null)
