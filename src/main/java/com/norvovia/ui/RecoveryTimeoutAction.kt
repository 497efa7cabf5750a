/*
 * When loading with no menus, suspends 15 seconds and then calls onTimeout without rechecking;
 * otherwise returns immediately.
 */
package com.norvovia.ui

import com.norvovia.bean.MainBottomMenu
import kotlinx.coroutines.delay

inline suspend fun runRecoveryTimeout(
    loadState: HomeMenuLoader.LoadState,
    menus: List<MainBottomMenu>,
    onTimeout: () -> Unit,
) {
    if (
        loadState == HomeMenuLoader.LoadState.Loading &&
        menus.isEmpty()
    ) {
        delay(15000)
        onTimeout()
    }
}
