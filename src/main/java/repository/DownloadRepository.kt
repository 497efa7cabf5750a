/*
 * Publishes download tasks on two hot streams, status and progress, without replay, so only
 * collectors already active receive an update.
 */
package repository

import com.norvovia.videoCache.utils.DownloadTask
import database.DownloadDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** 下载任务的状态变化与进度，写入记录后再通知。 */
class DownloadRepository private constructor(val database: DownloadDatabase) {
    private val status = MutableSharedFlow<DownloadTask?>(extraBufferCapacity = 64)
    private val progress = MutableSharedFlow<DownloadTask?>(extraBufferCapacity = 64)

    fun statusFlow(): Flow<DownloadTask?> = status.asSharedFlow()

    fun progressFlow(): Flow<DownloadTask?> = progress.asSharedFlow()

    /**
     * The record is written before the emit, so a collector that reads the database on the event
     * finds the new state.
     */
    fun updateStatus(task: DownloadTask) {
        database.update(task)
        // tryEmit never suspends; once 64 values wait on a slow collector, further updates are
        // dropped.
        status.tryEmit(task.copy())
    }

    fun updateProgress(task: DownloadTask) {
        database.update(task)
        progress.tryEmit(task.copy())
    }

    companion object {
        @Volatile
        private var instance: DownloadRepository? = null

        /**
         * A cached instance is reused only for the same database object, compared by identity;
         * another database replaces it.
         */
        @Synchronized
        fun getInstance(database: DownloadDatabase): DownloadRepository =
            instance?.takeIf { it.database === database } ?: DownloadRepository(database).also { instance = it }
    }
}
