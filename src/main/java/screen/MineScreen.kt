/*
 * Draws a MineUiState with Compose and turns every tap into a MineIntent sent through dispatch;
 * apart from the pull-refresh state nothing is remembered here. A pull-refresh Box holds either a
 * loading view or a lazy list of the overview, an optional error line, the service card, an
 * optional gift entry, the menu sections and two fixed entries. The two dialogs are drawn after
 * the Box and shown by flags in the state, so closing one is also a dispatch that the state must
 * answer.
 */
package screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.mine.MineUiState
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.MineOverviewUiModel
import com.norvovia.bean.MinePageSectionUiModel
import com.norvovia.viewmodel.MineIntent

/** The mine page: the user's overview, the consult card, the menu sections and their sheets. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MineScreen(state: MineUiState, dispatch: (MineIntent) -> Unit) {
    // Whether the spinner shows comes from state, so it stays until the state clears isRefreshing;
    // pulling only dispatches PullRefresh.
    val refreshState = rememberPullRefreshState(state.isRefreshing, { dispatch(MineIntent.PullRefresh) })
    Box(Modifier.fillMaxSize().background(Color(0xFFF5F6F7)).pullRefresh(refreshState)) {
        // While loading, the whole list is replaced by a centred spinner and text.
        if (state.isLoading) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
                Text("加载中…", Modifier.padding(top = 12.dp))
            }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                item { Overview(state.overview, state.followId, state.isAgent, state.isOpenAgentCenterAccountLogin, dispatch) }
                // The error row exists only while errorMessage is non-null; tapping it dispatches
                // DismissError.
                state.errorMessage?.let { message ->
                    item {
                        Text(message, Modifier.fillMaxWidth().clickable { dispatch(MineIntent.DismissError) }.padding(16.dp), color = Color(0xFFD32F2F))
                    }
                }
                // The card item is always added, though it draws nothing when neither loading nor
                // a card is present.
                item { CustomerServiceCard(state.isCustomerServiceLoading, state.customerServiceCard, dispatch) }
                // Only whether a destination is set matters here; the click carries no value of
                // it.
                state.starJoyDestination?.let {
                    item { Entry("星悦好礼") { dispatch(MineIntent.StarJoyClick) } }
                }
                items(state.menuSections) { Section(it, dispatch) }
                item { Entry("会员记录") { dispatch(MineIntent.ShowMemberRecord(true)) } }
                item { Entry("扫一扫") { dispatch(MineIntent.Scan) } }
            }
        }
        // Drawn last in the Box so the indicator sits above the list.
        PullRefreshIndicator(state.isRefreshing, refreshState, Modifier.align(Alignment.TopCenter))
    }
    // Read into a local so the null check below lets card be used as non-null.
    val card = state.customerServiceCard
    // Needs both the flag and a loaded card; the flag alone shows no dialog.
    if (state.showCustomerCode && card != null) {
        AlertDialog(
            onDismissRequest = { dispatch(MineIntent.ShowCustomerCode(false)) },
            title = { Text(card.title) },
            text = {
                Column {
                    // Each optional line is left out when its field is null; the QR code shows as
                    // its URL text.
                    card.name?.let { Text(it) }
                    card.qrCodeUrl?.let { Text("二维码：$it") }
                    card.phone?.let { Text("电话：$it") }
                }
            },
            confirmButton = { TextButton({ dispatch(MineIntent.ShowCustomerCode(false)) }) { Text("关闭") } },
        )
    }
    if (state.showMemberRecord) {
        AlertDialog(
            onDismissRequest = { dispatch(MineIntent.ShowMemberRecord(false)) },
            title = { Text("会员记录") },
            text = {
                Column {
                    // Loading is checked first, so an empty list while loading shows the spinner,
                    // not the empty text.
                    when {
                        state.isMemberRecordLoading -> CircularProgressIndicator()
                        state.memberRecords.isEmpty() -> Text("暂无记录")
                        else -> state.memberRecords.forEach { Text("${it.title}  ${it.amount}  ${it.time}") }
                    }
                }
            },
            confirmButton = { TextButton({ dispatch(MineIntent.ShowMemberRecord(false)) }) { Text("关闭") } },
        )
    }
}

/**
 * A null overview shows the fallback name and skips the ID, room and points lines; the followId
 * and agent lines depend only on their own arguments.
 */
@Composable
private fun Overview(overview: MineOverviewUiModel?, followId: String, isAgent: Boolean, agentLogin: Boolean, dispatch: (MineIntent) -> Unit) {
    Column(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
        Text(overview?.nickname ?: "未登录", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        overview?.let {
            Text("ID ${it.userId}", color = Color.Gray)
            it.roomName?.let { name -> Text("直播间：$name") }
            Text("${it.integralTitle}：${it.integral}")
        }
        if (followId.isNotEmpty()) Text("专属顾问：$followId", color = Color.Gray)
        // agentLogin only changes the wording, and only for an agent.
        if (isAgent) Text(if (agentLogin) "代理（账号登录）" else "代理", color = MaterialTheme.colors.primary)
    }
}

@Composable
private fun CustomerServiceCard(loading: Boolean, card: MineCustomerServiceCardUiModel?, dispatch: (MineIntent) -> Unit) {
    // Loading wins over a present card; with neither, the item is empty.
    when {
        loading -> Text("客服信息加载中…", Modifier.padding(16.dp))
        // The whole row opens the customer code dialog.
        card != null -> Row(
            Modifier.fillMaxWidth().padding(top = 8.dp).background(Color.White)
                .clickable { dispatch(MineIntent.ShowCustomerCode(true)) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 pushes the trailing label to the row's end.
            Column(Modifier.weight(1f)) {
                Text(card.title, fontWeight = FontWeight.Bold)
                card.name?.let { Text(it, color = Color.Gray) }
            }
            Text("查看")
        }
    }
}

@Composable
private fun Section(section: MinePageSectionUiModel, dispatch: (MineIntent) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(top = 8.dp).background(Color.White).padding(vertical = 8.dp)) {
        // A section with an empty title shows only its entries.
        if (section.title.isNotEmpty()) Text(section.title, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), fontWeight = FontWeight.Bold)
        // Each entry dispatches MenuClick with its own item's destination.
        section.items.forEach { item ->
            Entry(item.title) { dispatch(MineIntent.MenuClick(item.destination)) }
        }
    }
}

@Composable
private fun Entry(title: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row takes taps.
    Row(Modifier.fillMaxWidth().background(Color.White).clickable(onClick = onClick).padding(16.dp)) {
        Text(title, Modifier.weight(1f))
        Spacer(Modifier.padding(4.dp))
        Text("›", color = Color.Gray)
    }
}
