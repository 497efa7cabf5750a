/*
 * Keeps a replayed list of live rooms for the current user, shop and audit flag. It merges rooms
 * held by LiveRoomsSwitchUtils with recently watched rooms fetched from ApiService. Session
 * changes, audit changes and, once observed, room-info updates lead into
 * getRecentWatchedLiveRooms. That method runs one request at a time and queues at most one rerun
 * through pendingReload. A change of the (user, shop, audit) key clears the list and drops results
 * from the old key, and refreshAndGetRecentWatchedLiveRooms wraps a load as a suspending call.
 */
package com.norvovia.viewmodel

import androidx.lifecycle.viewModelScope
import app.home.ApiService
import app.share.ToastUtils
import app.share.UserSession
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.LiveItemBean
import com.norvovia.bean.MainLiveRoomInfo
import com.norvovia.utils.LiveRoomsSwitchUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class ShopLiveSwitchViewModel : BaseViewModel() {
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails: each emit replaces the single cached
     * list, and a new collector receives the latest list at once.
     */
    private val liveRoomsState = lazy {
        MutableSharedFlow<List<LiveItemBean>>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    }
    private var loading = false
    /**
     * Set when a load is asked for, or the key changes, while a load runs; the finally block then
     * starts exactly one more load.
     */
    private var pendingReload = false
    private var observingRoomInfo = false

    // Key for which a room list has been delivered
    private var pendingRequest: Triple<String, String, Boolean>? = null

    private var currentKey = buildCurrentKey()

    init {
        // The emitted values are ignored; each emission only rechecks the key, so a reload happens
        // only when the key really changed.
        viewModelScope.launch { UserSession.userChangedFlow().collect(KeyChangeCollector(this@ShopLiveSwitchViewModel)) }
        viewModelScope.launch { LiveRoomsSwitchUtils.mAuditVersionFlow.collect(AuditVersionCollector(this@ShopLiveSwitchViewModel)) }
    }

    private class KeyChangeCollector(
        private val model: ShopLiveSwitchViewModel,
    ) : FlowCollector<String> {
        override suspend fun emit(value: String) = model.refreshOnKeyChange()
    }

    private class AuditVersionCollector(
        private val model: ShopLiveSwitchViewModel,
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) = model.refreshOnKeyChange()
    }

    private class RoomInfoCollector(
        private val model: ShopLiveSwitchViewModel,
    ) : FlowCollector<MainLiveRoomInfo?> {
        override suspend fun emit(value: MainLiveRoomInfo?) {
            if (value != null) model.getRecentWatchedLiveRooms()
        }
    }

    val mLiveRoomsFlow: MutableSharedFlow<List<LiveItemBean>>
        get() = liveRoomsState.value

    /** The screen's name for the room list. */
    val liveItems: MutableSharedFlow<List<LiveItemBean>>
        get() = mLiveRoomsFlow

    fun requestRooms() = getRecentWatchedLiveRooms()

    private fun buildCurrentKey(): Triple<String, String, Boolean> {
        return Triple(UserSession.getUserId(), UserSession.getShopId(), UserSession.isAuditVersion())
    }

    private fun updateKey(): Triple<String, String, Boolean> {
        val key = buildCurrentKey()
        if (currentKey != key) {
            currentKey = key
            pendingRequest = null
            // Clears the previous key's rooms at once; resetting pendingRequest means no waiter
            // can treat an older delivery as current.
            mLiveRoomsFlow.tryEmit(emptyList())
            // The running load belongs to the old key, so a rerun is flagged to fetch for the new
            // one.
            if (loading) pendingReload = true
        }
        return key
    }

    private fun refreshOnKeyChange() {
        if (currentKey != buildCurrentKey()) {
            updateKey()
            getRecentWatchedLiveRooms()
        }
    }

    fun observeRoomInfo() {
        // Repeated calls start only one collector.
        if (observingRoomInfo) return
        observingRoomInfo = true
        viewModelScope.launch {
            LiveRoomsSwitchUtils.mLiveRoomInfoFlow.collect(RoomInfoCollector(this@ShopLiveSwitchViewModel))
        }
    }

    fun getRecentWatchedLiveRooms() {
        val key = updateKey()
        // Logged out counts as a delivery: recording the key lets a waiting
        // refreshAndGetRecentWatchedLiveRooms finish instead of timing out.
        if (!UserSession.isLoggedIn()) {
            pendingRequest = key
            mLiveRoomsFlow.tryEmit(emptyList())
            return
        }
        if (loading) {
            pendingReload = true
            return
        }
        // The cookie is read before launching, so the request uses the session that started it.
        val cookieVal = UserSession.getCookieVal()
        loading = true
        showLoading()
        viewModelScope.launch {
            try {
                val params = HashMap<String, String>()
                params["cookieVal"] = cookieVal
                val result = ApiService.getRecentWatchedLiveRooms(params)
                // The key changed during the call; the updateKey that saw the change already set
                // pendingReload, so this result is dropped and finally reloads.
                if (updateKey() != key) return@launch
                if (result.isSuccess) {
                    val networkRooms = result.dataObj
                    val rooms = LiveRoomsSwitchUtils.liveItem
                    // Local rooms keep their order and come first; network rooms are appended only
                    // if their id is absent. Example: local ids 1,2 and network ids 2,3 give
                    // 1,2,3, with room 2 taken from the local list.
                    val roomsWithNetwork = if (!networkRooms.isNullOrEmpty()) {
                        val existingIds = rooms.mapNotNull { it.id }.toSet()
                        val newRooms = networkRooms.filter { it.id !in existingIds }
                        rooms + newRooms
                    } else {
                        rooms
                    }
                    if (buildCurrentKey() != key) return@launch
                    // Set before emitting so the waiter's filter, run on this emission, sees the
                    // key as delivered.
                    pendingRequest = key
                    mLiveRoomsFlow.tryEmit(roomsWithNetwork)
                } else {
                    val rooms = LiveRoomsSwitchUtils.liveItem
                    if (buildCurrentKey() != key) return@launch
                    pendingRequest = key
                    mLiveRoomsFlow.tryEmit(rooms)
                    ToastUtils.showMessage(result.msg)
                }
            } catch (e: CancellationException) {
                // CancellationException 是协程取消的正常机制
            } catch (e: Exception) {
                // Cancelled or stale work publishes nothing; otherwise the local rooms are
                // published so the list reflects the failure.
                if (!isActive || buildCurrentKey() != key) return@launch
                pendingRequest = key
                mLiveRoomsFlow.tryEmit(LiveRoomsSwitchUtils.liveItem)
                ToastUtils.showToast("直播间列表加载失败，请稍后重试")
            } finally {
                // Records a key change that happened during the request, so pendingReload is set
                // before the rerun check.
                updateKey()
                hideLoading()
                // Must be cleared before the rerun, or getRecentWatchedLiveRooms would just set
                // pendingReload again and return.
                loading = false
                if (isActive && pendingReload) {
                    pendingReload = false
                    getRecentWatchedLiveRooms()
                }
            }
        }
    }

    suspend fun refreshAndGetRecentWatchedLiveRooms(): List<LiveItemBean> = coroutineScope {
        val key = updateKey()
        // UNDISPATCHED runs the waiter until it suspends in first, so it is subscribed before the
        // load can emit. The filter accepts an emission once the key changed or a list was
        // delivered for this key.
        val waitRooms = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeoutOrNull(15_000L) {
                // Skip the replayed value and wait for the next delivery
                mLiveRoomsFlow.drop(mLiveRoomsFlow.replayCache.size).first { _ ->
                    buildCurrentKey() != key || pendingRequest == key
                }
            }
        }
        getRecentWatchedLiveRooms()
        val rooms = waitRooms.await()
        // A key change during the wait makes the rooms stale for this caller.
        if (updateKey() != key) return@coroutineScope emptyList()
        // On timeout the cached list is reused only if delivered for this key; otherwise the local
        // rooms are returned.
        val result = if (rooms == null) {
            val existingRooms = mLiveRoomsFlow.replayCache.lastOrNull().takeIf { pendingRequest == key }
            existingRooms ?: LiveRoomsSwitchUtils.liveItem
        } else {
            rooms
        }
        // The session may have changed after the await, so the key is checked once more.
        result.takeIf { buildCurrentKey() == key } ?: emptyList()
    }
}
