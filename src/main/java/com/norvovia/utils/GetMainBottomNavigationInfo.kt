/*
 * Fetches the main bottom menu for a shop id through HomeManager, returning null for an empty id
 * or an unsuccessful response.
 */
package com.norvovia.utils

import com.norvovia.bean.MainBottomMenuBean
import app.home.HomeManager

suspend fun getMainBottomNavigationInfo(zbId: String): MainBottomMenuBean? {
    if (zbId.isEmpty()) {
        return null
    }
    val response = HomeManager.getMainBottomMenu(zbId)
    if (response.isSuccess) {
        return response.dataBean
    } else {
        return null
    }
}
