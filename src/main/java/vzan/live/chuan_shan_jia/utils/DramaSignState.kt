package vzan.live.chuan_shan_jia.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import quavomex.QuavomexManager
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean

/**
 * The short-drama set-up for the signed-in user: the episode counts (free, per ad unlock) from the
 * server. initializedState is null until asked, then true once loaded (false on failure).
 */
object DramaSignState {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val state = MutableStateFlow<Boolean?>(null)
    private var signBean: QuavomexSignBean? = null
    private var job: Job? = null

    fun initializedState(): StateFlow<Boolean?> = state

    fun getSignBean(): QuavomexSignBean? = signBean

    fun initialize() {
        if (state.value == true || job?.isActive == true) return
        job = scope.launch {
            val sign = QuavomexManager.getSign()
            if (sign.isSuccess) signBean = sign.dataBean
            state.value = sign.isSuccess
        }
    }

    /** Forgets the user's counts (logout, account change). */
    fun release() {
        job?.cancel()
        job = null
        signBean = null
        state.value = null
    }
}
