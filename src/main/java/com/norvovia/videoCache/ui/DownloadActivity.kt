/*
 * Lists every download task, newest first, and redraws the list whenever the repository's status
 * or progress flow emits while the screen is at least started. Each refresh reads the full task
 * list again from DownloadHelper and rebinds the whole adapter. Row buttons call open, which
 * launches a video viewer through FileProvider for completed files only, and delete, which removes
 * the task and refreshes.
 */
package com.norvovia.videoCache.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.ToastUtils
import com.norvovia.R
import com.norvovia.videoCache.utils.DownloadTask
import database.DownloadDatabase
import database.DownloadStatus
import helper.DownloadHelper
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import repository.DownloadRepository
import java.io.File

/** 已下载视频：列出下载任务及进度，可打开或删除。 */
class DownloadActivity : AppCompatActivity() {
    /**
     * Created at construction so that onCreate can attach it to the RecyclerView.
     */
    private val adapter = TaskAdapter()
    /**
     * Assigned in onCreate before the first refresh, which reads it.
     */
    private lateinit var tvEmpty: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        // The !! makes a layout that lacks this id fail immediately in onCreate.
        tvEmpty = findViewById(R.id.tv_empty)!!
        findViewById<View>(R.id.btn_back)!!.setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_downloads)!!.apply {
            layoutManager = LinearLayoutManager(this@DownloadActivity)
            adapter = this@DownloadActivity.adapter
        }
        // Fills the list at once instead of waiting for the first flow emission.
        refresh()
        val repo = DownloadRepository.getInstance(DownloadDatabase.getInstance(this))
        lifecycleScope.launch {
            // Collection stops on stop and restarts on start, so no refreshes run while the screen
            // is hidden. Each restart triggers a refresh as soon as either flow emits.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Emitted values are ignored. Any status or progress event simply re-reads every
                // task.
                merge(repo.statusFlow(), repo.progressFlow()).collect { refresh() }
            }
        }
    }

    private fun refresh() {
        // Newest createTime comes first. Because the sort is stable, tasks with equal times keep
        // the order that getAllTasks returned.
        adapter.tasks = DownloadHelper.getAllTasks(this).sortedByDescending { it.createTime }
        // Rebinds every row, since the list is replaced as a whole.
        adapter.notifyDataSetChanged()
        tvEmpty.visibility = if (adapter.tasks.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun open(task: DownloadTask) {
        val file = File(task.filePath)
        // Requires both COMPLETED status and an existing file. A completed task whose file is gone
        // only shows the toast.
        if (task.status != DownloadStatus.COMPLETED || !file.exists()) {
            ToastUtils.show("文件未下载完成")
            return
        }
        // The authority must match the manifest's FileProvider, and the file must lie under one of
        // that provider's paths.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.show("没有可打开该文件的应用")
        }
    }

    /**
     * The refresh happens right after the delete call, without waiting for a flow event.
     */
    private fun delete(task: DownloadTask) {
        DownloadHelper.delete(this, task.id)
        refresh()
    }

    /**
     * Inner class so that the row listeners can call the activity's open and delete.
     */
    private inner class TaskAdapter : RecyclerView.Adapter<TaskHolder>() {
        /**
         * Replaced as a whole by refresh and never changed in place.
         */
        var tasks: List<DownloadTask> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TaskHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_task, parent, false))

        override fun getItemCount() = tasks.size

        override fun onBindViewHolder(holder: TaskHolder, position: Int) {
            val task = tasks[position]
            // Falls back to liveName when the task has no title.
            holder.title.text = task.title.ifEmpty { task.liveName }
            holder.progress.max = 100
            // Percent of bytes downloaded. For example, 5,242,880 of 20,971,520 gives 25. A
            // totalBytes of 0 shows 0 and avoids a division by zero.
            holder.progress.progress = if (task.totalBytes > 0) (task.downloadedBytes * 100 / task.totalBytes).toInt() else 0
            // Because the when is used as an expression, it must cover every DownloadStatus value.
            holder.status.text = when (task.status) {
                DownloadStatus.WAITING -> "等待下载"
                DownloadStatus.DOWNLOADING -> "下载中 ${task.downloaded}/${task.total}"
                DownloadStatus.PAUSED -> "已暂停 ${task.downloaded}/${task.total}"
                DownloadStatus.COMPLETED -> "已下载 ${task.total}"
                DownloadStatus.FAILED -> "下载失败"
            }
            // Each listener captures the task bound at this position. A later refresh rebinds with
            // fresh objects.
            holder.open.setOnClickListener { open(task) }
            holder.delete.setOnClickListener { delete(task) }
        }
    }

    /**
     * Looks up each row view once. A missing id fails at inflation through !!.
     */
    private class TaskHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_task_title)!!
        val progress: ProgressBar = view.findViewById(R.id.progress_task)!!
        val status: TextView = view.findViewById(R.id.tv_task_status)!!
        val open: View = view.findViewById(R.id.btn_task_open)!!
        val delete: View = view.findViewById(R.id.btn_task_delete)!!
    }
}
