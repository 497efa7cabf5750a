package quavomex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean

/** Reports a drama the user was shown as a watch record without an episode. */
object DramaTracker {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun report(dramaId: Long) {
        scope.launch { QuavomexManager.uploadUpdateRecords(UpdateRecordsBean(dramaId)) }
    }
}
