package app.mine

import androidx.compose.runtime.Immutable
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineMemberRecordUiModel
import com.norvovia.bean.MineOverviewUiModel
import com.norvovia.bean.MinePageSectionUiModel
import state.UiState

/** Mine 页的界面状态。 */
@Immutable
data class MineUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val overview: MineOverviewUiModel? = null,
    val menuSections: List<MinePageSectionUiModel> = emptyList(),
    val followId: String = "",
    val isCustomerServiceLoading: Boolean = false,
    val customerServiceCard: MineCustomerServiceCardUiModel? = null,
    val showCustomerCode: Boolean = false,
    val showMemberRecord: Boolean = false,
    val isMemberRecordLoading: Boolean = false,
    val memberRecords: List<MineMemberRecordUiModel> = emptyList(),
    val starJoyDestination: MineDestination? = null,
    val errorMessage: String? = null,
    val isAgent: Boolean = false,
    val isOpenAgentCenterAccountLogin: Boolean = false,
) : UiState
