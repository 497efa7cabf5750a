package com.norvovia.bean

/** The backend's answer to a version check: upgradeStatus 0 none, 1 optional, 2 forced. */
data class UpdateVersionEntity(
    val upgradeStatus: Int = 0,
    val detail: Detail? = null,
) {
    data class Detail(
        val versionCode: Int = 0,
        val version: String? = null,
        val renewContent: String? = null,
        val renewAddress: String? = null,
    )
}
