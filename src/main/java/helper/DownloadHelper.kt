/*
 * Runs downloads on an IO scope, at most two at a time, keeps one job per task id, and writes
 * every state change through DownloadRepository. start marks a task WAITING and launches a job
 * that waits for a semaphore permit before run streams the URL into the task's file. pause and
 * delete cancel the job first. run resumes a partial file with a Range request.
 */
package helper

import android.content.Context
import android.content.Intent
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import com.vellevik.lib_base.network.NetWorkHttpManager
import database.DownloadDatabase
import database.DownloadStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.Request
import repository.DownloadRepository
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

/** 下载队列：同时最多 MAX_RUNNING 个任务，其余排队（WAITING），支持断点续传。 */
object DownloadHelper {
    private const val MAX_RUNNING = 2
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val slots = Semaphore(MAX_RUNNING)
    private val jobs = ConcurrentHashMap<String, Job>()

    private fun repository(context: Context) = DownloadRepository.getInstance(DownloadDatabase.getInstance(context))

    fun getAllTasks(context: Context): List<DownloadTask> = DownloadDatabase.getInstance(context).allTasks()

    fun start(context: Context, task: DownloadTask) {
        val repo = repository(context)
        jobs.remove(task.id)?.cancel()
        val queued = task.copy(status = DownloadStatus.WAITING)
        repo.updateStatus(queued)
        jobs[task.id] = scope.launch {
            slots.withPermit { run(repo, queued) }
        }.also { job -> job.invokeOnCompletion { jobs.remove(task.id, job) } }
    }

    fun pause(context: Context, id: String) {
        jobs.remove(id)?.cancel()
        val repo = repository(context)
        val task = repo.database.get(id) ?: return
        // A completed task keeps its status; any other status becomes PAUSED.
        if (task.status != DownloadStatus.COMPLETED) repo.updateStatus(task.apply { status = DownloadStatus.PAUSED })
    }

    fun delete(context: Context, id: String) {
        jobs.remove(id)?.cancel()
        val database = DownloadDatabase.getInstance(context)
        database.get(id)?.let { File(it.filePath).delete() }
        database.delete(id)
    }

    fun openDownloads(context: Context) {
        context.startActivity(Intent(context, DownloadActivity::class.java).apply {
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    private suspend fun run(repo: DownloadRepository, task: DownloadTask) {
        val file = File(task.filePath)
        file.parentFile?.mkdirs()
        try {
            // The length of an existing file is the resume offset; for a 1000-byte partial file
            // the request asks for bytes=1000-.
            val offset = if (file.exists()) file.length() else 0L
            val request = Request.Builder().url(task.url).apply { if (offset > 0) header("Range", "bytes=$offset-") }.build()
            NetWorkHttpManager.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                val body = response.body ?: throw IllegalStateException("empty body")
                // The file is appended to only on a 206 Partial Content answer; a 200 sends the
                // whole file, so the file is overwritten and the count restarts at zero.
                val append = offset > 0 && response.code == 206
                task.downloadedBytes = if (append) offset else 0L
                // contentLength counts only the bytes still to come, so the offset is added: 1000
                // bytes on disk plus 4000 remaining gives 5000, and an unknown length of -1 gives
                // 0.
                task.totalBytes = body.contentLength().takeIf { it >= 0 }?.plus(task.downloadedBytes) ?: 0L
                task.status = DownloadStatus.DOWNLOADING
                repo.updateStatus(task)
                FileOutputStream(file, append).use { out ->
                    val buffer = ByteArray(64 * 1024)
                    var lastReport = 0L
                    body.byteStream().use { input ->
                        while (true) {
                            // Cancellation is checked before each read, because the blocking read
                            // itself does not react to pause or delete.
                            kotlin.coroutines.coroutineContext.ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            task.downloadedBytes += read
                            val now = System.currentTimeMillis()
                            if (now - lastReport > 300) {
                                lastReport = now
                                repo.updateProgress(task)
                            }
                        }
                    }
                }
            }
            // When the length was unknown, the total becomes the number of bytes actually read.
            if (task.totalBytes <= 0) task.totalBytes = task.downloadedBytes
            task.status = DownloadStatus.COMPLETED
            repo.updateProgress(task)
            repo.updateStatus(task)
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so that a paused or deleted task is not marked FAILED.
            throw e
        } catch (e: Exception) {
            task.status = DownloadStatus.FAILED
            repo.updateStatus(task)
        }
    }
}
