package com.norvovia.utils

/** The room domain's getCluster.php answer: activities carry the theme colour. */
data class JsDataThemeModel(val activities: List<Activity>? = null) {
    data class Activity(val ztyscolor: String? = null)
}
