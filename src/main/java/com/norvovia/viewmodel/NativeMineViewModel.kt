/*
 * Drives the native mine page. dispatch turns each MineIntent into a state change, a load, or a
 * one-off MineEffect. load fetches integral, points mall, page template, store and follow info,
 * and the customer-service card in parallel for one room, then writes all of it in a single
 * setState. visible, refreshPending and loadJob together tie loading to visibility, while
 * memberJob separately tracks the member-record sheet. Menu taps and template destinations pass
 * through open, which maps a type string to an effect or a local action.
 */
package com.norvovia.viewmodel

import androidx.lifecycle.viewModelScope
import app.home.HomeManager
import app.home.IntegralRequest
import app.home.InuseTemplateRequest
import app.home.MapRequestMembers
import app.home.PointsMallRequest
import app.home.requestStoreSetting
import app.mine.FollowInfoLoadResult
import app.mine.JsonAdapters
import app.mine.MineUiState
import app.mine.UserAgentStoreLoadResult
import app.mine.optJsonArray
import app.mine.optJsonObject
import app.mine.optStringAt
import app.privatedomain.PrivateDomainTrafficController
import app.privatedomain.PrivateDomainTrafficController.FetchResult
import app.privatedomain.PrivateDomainUiState
import app.share.UserSession
import com.google.gson.JsonParser
import com.norvovia.bean.ContentBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.MineCustomerServiceCardMapper
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.MineDestination
import com.norvovia.bean.MineMemberRecordUiModel
import com.norvovia.bean.MineMenuItemUiModel
import com.norvovia.bean.MineOverviewUiModel
import com.norvovia.bean.MinePageSectionUiModel
import com.norvovia.bean.PointsMallBean
import com.norvovia.bean.PrivateDomainTrafficSettingBean
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.NativePageVisitManager
import com.norvovia.utils.NativeVisitPage
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The native mine page. It loads while visible: a Refresh that arrives while hidden waits for the
 * page to show; hiding the page stops a load in progress, which then runs again on the next show.
 */
class NativeMineViewModel : BaseMviViewModel<MineUiState, MineIntent, MineEffect>(MineUiState()) {
    /**
     * The last visibility reported. onVisibility ignores repeats of the same value.
     */
    private var visible = false
    /**
     * Starts as true so that the first time the page is shown, it loads.
     */
    private var refreshPending = true
    /**
     * Keeps at most one load running, because every new load cancels the previous one.
     */
    private var loadJob: Job? = null
    /**
     * Keeps at most one member-record request running.
     */
    private var memberJob: Job? = null

    override fun dispatch(intent: MineIntent) {
        when (intent) {
            is MineIntent.Visibility -> onVisibility(intent.visible)
            // While hidden, Refresh only marks the load as pending, and the next show runs it.
            MineIntent.Refresh -> {
                refreshPending = true
                if (visible) load()
            }
            // Loads even while hidden. load clears isRefreshing again in its final setState.
            MineIntent.PullRefresh -> {
                setState { copy(isRefreshing = true) }
                load()
            }
            is MineIntent.MenuClick -> open(intent.destination)
            is MineIntent.ShowCustomerCode -> setState { copy(showCustomerCode = intent.show && customerServiceCard != null) }
            is MineIntent.ShowMemberRecord -> if (intent.show) loadMemberRecords() else {
                // Cancelling here stops a late response from writing records or clearing the
                // loading flag after the sheet has closed.
                memberJob?.cancel()
                setState { copy(showMemberRecord = false, isMemberRecordLoading = false) }
            }
            // Does nothing when the template gave no starJoy destination.
            MineIntent.StarJoyClick -> currentState.starJoyDestination?.let(::open)
            MineIntent.Scan -> sendEffect(MineEffect.Scan)
            MineIntent.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    private fun onVisibility(visible: Boolean) {
        // Only real transitions go on, so repeated reports neither reload nor notify
        // NativePageVisitManager again.
        if (this.visible == visible) return
        this.visible = visible
        NativePageVisitManager.setPageVisible(NativeVisitPage.MINE, visible)
        if (visible) {
            // On show, a load runs only if one is pending, so switching back and forth does not
            // reload every time.
            if (refreshPending) load()
        } else if (loadJob?.isActive == true) {
            loadJob?.cancel()
            refreshPending = true
            setState { copy(isRefreshing = false) }
        }
    }

    /**
     * Prefers a non-blank shop-switch id from the live-room flow, otherwise falls back to getZBId.
     */
    private fun roomId(): String =
        LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.id?.takeIf { it.isNotBlank() } ?: LiveRoomsSwitchUtils.getZBId()

    private fun load() {
        // Cleared before launching, so a Refresh that arrives during this load marks it pending
        // again.
        refreshPending = false
        loadJob?.cancel()
        // Read once so that every request in this load uses the same room.
        val zbId = roomId()
        setState { copy(isCustomerServiceLoading = true) }
        loadJob = viewModelScope.launch {
            val params = hashMapOf("zbid" to zbId)
            // The five async calls are children of this scope. If one throws, its siblings are
            // cancelled and the exception leaves the launched job.
            coroutineScope {
                // Each request gets its own copy of the params map.
                val integral = async { with(IntegralRequest(HashMap(params))) { invoke() } }
                val pointsMall = async { with(PointsMallRequest(HashMap(params))) { invoke() } }
                val template = async { with(InuseTemplateRequest(hashMapOf("zbid" to zbId, "askId" to "0", "indexType" to "8"))) { invoke() } }
                val storeAndFollow = async { loadStoreAndFollow(zbId) }
                val card = async { loadCustomerServiceCard(zbId) }

                // A failed response becomes null, and the defaults below fill in its fields.
                val integralBean = integral.await().takeIf { it.isSuccess() }?.dataBean
                // The whole response is kept so its msg can become errorMessage when the template
                // fails.
                val templateResponse = template.await()
                val templateBean = templateResponse.takeIf { it.isSuccess() }?.dataBean
                val storeFollow = storeAndFollow.await()
                // A failed mall request gives an empty list, so no points mall section appears.
                val mall = pointsMall.await().takeIf { it.isSuccess() }?.dataBean.orEmpty()
                val roomName = LiveRoomsSwitchUtils.mLiveRoomInfoFlow.value?.mShopSwitch?.name
                val isAgent = UserSession.isAgent()
                // Unparseable or empty content gives null, which leaves starJoyDestination null.
                val config = runCatching { JsonParser.parseString(templateBean?.content.orEmpty()) }.getOrNull()
                val customerServiceCard = card.await()
                // All results are awaited before this point, so the page receives one combined
                // update per load.
                setState {
                    copy(
                        isLoading = false,
                        isRefreshing = false,
                        overview = MineOverviewUiModel(
                            nickname = UserSession.nickname ?: "未登录",
                            avatar = null,
                            userId = UserSession.getUserId(),
                            roomName = roomName,
                            integral = integralBean?.integral ?: 0,
                            integralTitle = integralBean?.title ?: "积分",
                        ),
                        menuSections = sections(templateBean, mall, storeFollow.storeIsProtected, isAgent),
                        followId = storeFollow.followInfoResult.followInfo?.agentId.orEmpty(),
                        customerServiceCard = customerServiceCard,
                        isCustomerServiceLoading = false,
                        starJoyDestination = config.optJsonObject()?.get("starJoy")?.let(::destination),
                        isAgent = isAgent,
                        isOpenAgentCenterAccountLogin = content(templateBean)?.isOpenAgentCenterAccountLogin == 1,
                        errorMessage = if (templateBean == null) templateResponse.msg ?: "加载失败" else null,
                    )
                }
            }
        }
    }

    /**
     * The store setting runs as a child async call while the follow info is fetched on this
     * coroutine. storeIsProtected is true only when that request succeeds and its flag is true.
     */
    private suspend fun loadStoreAndFollow(zbId: String): UserAgentStoreLoadResult = coroutineScope {
        val store = async { requestStoreSetting(hashMapOf("zbid" to zbId)) }
        val follow = HomeManager.getFollowInfo(hashMapOf("zbId" to zbId))
        UserAgentStoreLoadResult(
            storeIsProtected = store.await().takeIf { it.isSuccess() }?.dataBean?.storeIsProtected == true,
            followInfoResult = FollowInfoLoadResult(follow.isSuccess(), follow.dataBean),
        )
    }

    /**
     * A Navigate result becomes a card built from its URL with qrCodeType "1". A Show result with
     * an Agent or Detail state yields a card. Other states and a null result give no card.
     */
    private suspend fun loadCustomerServiceCard(zbId: String): MineCustomerServiceCardUiModel? =
        when (val result = PrivateDomainTrafficController.resolveDestination(zbId)) {
            is FetchResult.Navigate -> MineCustomerServiceCardMapper.fromPrivateDomain(PrivateDomainTrafficSettingBean(qrCodeType = "1", qrCodeUrl = result.url))
            is FetchResult.Show -> when (val state = result.state) {
                is PrivateDomainUiState.Agent -> state.card
                is PrivateDomainUiState.Detail -> MineCustomerServiceCardMapper.fromPrivateDomain(state.setting)
                else -> null
            }
            null -> null
        }

    /** The page config's sections, then the points mall (unless the store is protected) and, for agents, the agent center. */
    private fun sections(template: InuseTemplateBean?, mall: List<PointsMallBean>, storeIsProtected: Boolean, isAgent: Boolean): List<MinePageSectionUiModel> {
        // Parses the template content separately from load. A parse failure gives no configured
        // sections.
        val config = runCatching { JsonParser.parseString(template?.content.orEmpty()) }.getOrNull()
        // An item needs both a title and a destination with a type, or it is dropped. A section
        // left with no items is dropped too. For example, a section whose only item lacks "type"
        // disappears.
        val sections = config.optJsonObject()?.get("sections").optJsonArray()?.mapNotNull { section ->
            val items = section.optJsonObject()?.get("items").optJsonArray()?.mapNotNull { item ->
                val title = item.optStringAt("title", "name") ?: return@mapNotNull null
                MineMenuItemUiModel(title, item.optStringAt("icon"), destination(item) ?: return@mapNotNull null)
            }.orEmpty()
            MinePageSectionUiModel(section.optStringAt("title").orEmpty(), items).takeIf { items.isNotEmpty() }
        }.orEmpty().toMutableList()
        // Added only when the store is not protected and the mall list is not empty. Each entry
        // opens as a "topic" destination with its URL.
        if (!storeIsProtected && mall.isNotEmpty()) {
            sections += MinePageSectionUiModel("积分商城", mall.map { MineMenuItemUiModel(it.name.orEmpty(), null, MineDestination("topic", it.url.orEmpty())) })
        }
        if (isAgent) {
            // The agent center carries the session's agentId, or an empty string, with source
            // "mine".
            sections += MinePageSectionUiModel("代理中心", listOf(MineMenuItemUiModel("代理中心", null, MineDestination("agent", UserSession.agentId().orEmpty(), "mine"))))
        }
        return sections
    }

    /**
     * Decodes the same template content into ContentBean. Any failure gives null, which makes
     * isOpenAgentCenterAccountLogin false.
     */
    private fun content(template: InuseTemplateBean?): ContentBean? =
        runCatching { JsonAdapters.getFullAdapter().fromJson(template?.content.orEmpty(), ContentBean::class.java) }.getOrNull()

    private fun destination(item: com.google.gson.JsonElement?): MineDestination? {
        // An element without "type" yields no destination. A missing URL becomes an empty string.
        val type = item.optStringAt("type") ?: return null
        return MineDestination(type, item.optStringAt("url", "link").orEmpty(), item.optStringAt("source"))
    }

    private fun open(destination: MineDestination) {
        // "customerService" goes back through dispatch so that the customer-service card check
        // applies. Unknown types show a toast.
        when (destination.type) {
            "order" -> sendEffect(MineEffect.OpenOrderUrl(destination.url))
            "topic" -> sendEffect(MineEffect.OpenTopic(destination.url))
            "liveTopic" -> sendEffect(MineEffect.OpenLiveTopic(destination.url))
            "agent" -> sendEffect(MineEffect.OpenAgent(destination.url, destination.source))
            "collection", "unlock" -> sendEffect(MineEffect.OpenList(destination.type))
            "scan" -> sendEffect(MineEffect.Scan)
            "customerService" -> dispatch(MineIntent.ShowCustomerCode(true))
            "memberRecord" -> loadMemberRecords()
            else -> sendEffect(MineEffect.ShowToast("功能暂不可用"))
        }
    }

    private fun loadMemberRecords() {
        // Cancels an earlier request, then opens the sheet in its loading state before the room id
        // is read.
        memberJob?.cancel()
        setState { copy(showMemberRecord = true, isMemberRecordLoading = true) }
        val zbId = roomId()
        memberJob = viewModelScope.launch {
            val response = MapRequestMembers(mapOf("zbid" to zbId))
            val records = response.takeIf { it.isSuccess() }?.dataBean.orEmpty().map {
                MineMemberRecordUiModel(it.title.orEmpty(), it.createTime.orEmpty(), it.amount.orEmpty())
            }
            // On failure, records becomes an empty list, and a toast carries the server message or
            // a fallback text.
            setState { copy(isMemberRecordLoading = false, memberRecords = records) }
            if (!response.isSuccess()) sendEffect(MineEffect.ShowToast(response.msg ?: "加载失败"))
        }
    }
}
