package com.norvovia

/** The build's constants (no Gradle here to generate them). */
object BuildConfig {
    @JvmField val DEBUG = false
    const val APPLICATION_ID = "com.norvovia"
    const val BUILD_TYPE = "release"
    const val FLAVOR = "main"
    const val VERSION_CODE = 1
    const val VERSION_NAME = "1.0.0"
}
