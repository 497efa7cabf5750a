package com.norvovia.utils

/** How rooms are grouped; STYLE_3 is the cluster mode. */
enum class ClusterType(val value: String) {
    STYLE_1("1"),
    STYLE_2("2"),
    STYLE_3("3");

    companion object {
        fun fromValue(value: String): ClusterType = values().firstOrNull { it.value == value } ?: STYLE_1
    }
}
