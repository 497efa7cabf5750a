package com.norvovia.utils

/** The live home's page style, as the room setting names it ("0" to "4"). */
enum class HomeStyle(val value: String) {
    STYLE_1("0"),
    STYLE_2("1"),
    STYLE_3("2"),
    STYLE_4("3"),
    STYLE_5("4");

    companion object {
        fun fromValue(value: String?): HomeStyle = values().firstOrNull { it.value == value } ?: STYLE_1
    }
}
