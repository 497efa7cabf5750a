/*
 * Stores download task records as one JSON list in a file; the list is loaded into memory once and
 * the whole file is rewritten after each change. Reads return the results of copy, and writes
 * store one. Every access is synchronized on the instance.
 */
package database

import android.content.Context
import app.share.JsonUtils
import com.google.gson.reflect.TypeToken
import com.norvovia.videoCache.utils.DownloadTask
import java.io.File

/** 下载任务记录，保存在应用私有目录的 download_tasks.json 中。 */
class DownloadDatabase private constructor(private val file: File) {
    private val tasks: MutableList<DownloadTask> = load()

    private fun load(): MutableList<DownloadTask> = runCatching {
        JsonUtils.gson.fromJson<MutableList<DownloadTask>>(file.readText(), object : TypeToken<MutableList<DownloadTask>>() {}.type)
    }.getOrNull() ?: mutableListOf()

    private fun save() {
        file.writeText(JsonUtils.gson.toJson(tasks))
    }

    @Synchronized
    fun allTasks(): List<DownloadTask> = tasks.map { it.copy() }

    @Synchronized
    fun get(id: String): DownloadTask? = tasks.find { it.id == id }?.copy()

    /** 按 id 新增或覆盖。 */
    @Synchronized
    fun update(task: DownloadTask) {
        val index = tasks.indexOfFirst { it.id == task.id }
        if (index >= 0) tasks[index] = task.copy() else tasks.add(task.copy())
        save()
    }

    @Synchronized
    fun delete(id: String) {
        if (tasks.removeAll { it.id == id }) save()
    }

    companion object {
        @Volatile
        private var instance: DownloadDatabase? = null

        @Synchronized
        fun getInstance(context: Context): DownloadDatabase {
            val file = File(context.applicationContext.filesDir, "download_tasks.json")
            // The cached instance is reused only while the file path matches; a context with a
            // different files directory replaces it.
            return instance?.takeIf { it.file == file } ?: DownloadDatabase(file).also { instance = it }
        }
    }
}
