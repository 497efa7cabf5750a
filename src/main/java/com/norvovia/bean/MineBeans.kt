package com.norvovia.bean

import androidx.compose.runtime.Immutable

/** Where a mine-page entry leads: type is order, topic, liveTopic, agent, collection, unlock, scan, customerService or memberRecord. */
@Immutable
data class MineDestination(val type: String, val url: String = "", val source: String? = null)

@Immutable
data class MineOverviewUiModel(
    val nickname: String,
    val avatar: String?,
    val userId: String,
    val roomName: String?,
    val integral: Int,
    val integralTitle: String,
)

@Immutable
data class MineMenuItemUiModel(val title: String, val icon: String?, val destination: MineDestination)

@Immutable
data class MinePageSectionUiModel(val title: String, val items: List<MineMenuItemUiModel>)

@Immutable
data class MineMemberRecordUiModel(val title: String, val time: String, val amount: String)

@Immutable
data class MineCustomerServiceCardUiModel(
    val title: String,
    val name: String?,
    val avatar: String?,
    val qrCodeUrl: String?,
    val phone: String?,
    val agentId: String?,
)

/** The room's "consult" setting: a QR code type ("1" link, "2" agent card, "3" detail) and its URL. */
data class PrivateDomainTrafficSettingBean(
    val qrCodeType: String? = null,
    val qrCodeUrl: String? = null,
    val title: String? = null,
    val name: String? = null,
    val avatar: String? = null,
    val phone: String? = null,
)

/** The agent's card as MineApi.getByAgentUserId answers it. */
data class AgentCardBean(
    val agentId: String? = null,
    val name: String? = null,
    val avatar: String? = null,
    val wechatQrCode: String? = null,
    val phone: String? = null,
)

object MineCustomerServiceCardMapper {
    fun fromPrivateDomain(setting: PrivateDomainTrafficSettingBean): MineCustomerServiceCardUiModel =
        MineCustomerServiceCardUiModel(
            title = setting.title ?: "联系客服",
            name = setting.name,
            avatar = setting.avatar,
            qrCodeUrl = setting.qrCodeUrl,
            phone = setting.phone,
            agentId = null,
        )

    fun fromAgentCard(card: AgentCardBean): MineCustomerServiceCardUiModel =
        MineCustomerServiceCardUiModel(
            title = "我的专属顾问",
            name = card.name,
            avatar = card.avatar,
            qrCodeUrl = card.wechatQrCode,
            phone = card.phone,
            agentId = card.agentId,
        )
}

/** The mine page config (the in-use template's content): menu sections, the star-joy entry, agent-center login. */
data class ContentBean(
    val title: String? = null,
    val isOpenAgentCenterAccountLogin: Int? = null,
)
