/*
 * Lists everything the mine page can ask of NativeMineViewModel, whose dispatch handles each
 * intent. Refresh waits until the page is visible, while PullRefresh loads at once and shows the
 * refreshing indicator.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.MineDestination

/** The mine page's intents. */
sealed interface MineIntent {
    data class Visibility(val visible: Boolean) : MineIntent
    object Refresh : MineIntent
    object PullRefresh : MineIntent
    data class MenuClick(val destination: MineDestination) : MineIntent
    data class ShowCustomerCode(val show: Boolean) : MineIntent
    data class ShowMemberRecord(val show: Boolean) : MineIntent
    object StarJoyClick : MineIntent
    object Scan : MineIntent
    object DismissError : MineIntent
}
