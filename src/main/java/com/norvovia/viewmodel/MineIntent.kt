package com.norvovia.viewmodel

import com.norvovia.bean.MineDestination

/** The mine page's intents. */
sealed interface ServerDataSwitchHelper {
    data class Visibility(val visible: Boolean) : ServerDataSwitchHelper
    object Refresh : ServerDataSwitchHelper
    object PullRefresh : ServerDataSwitchHelper
    data class MenuClick(val destination: MineDestination) : ServerDataSwitchHelper
    data class ShowCustomerCode(val show: Boolean) : ServerDataSwitchHelper
    data class ShowMemberRecord(val show: Boolean) : ServerDataSwitchHelper
    object StarJoyClick : ServerDataSwitchHelper
    object Scan : ServerDataSwitchHelper
    object DismissError : ServerDataSwitchHelper
}
