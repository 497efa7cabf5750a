/*
 * Bridges web page requests to the app's download subsystem. A page calls addDownload through the
 * JavaScript bridge, which validates the URL, looks up any existing task by key and hands off to a
 * bottom sheet on the UI thread. The sheet's button starts, pauses or resumes tasks through
 * DownloadHelper, using its own label as the state. Keys started here go into pendingKeys; one
 * fragment-scoped collector on the repository's status flow pushes updates for those keys back to
 * the page as onDownloadStatus calls. The fragment is held weakly, so every entry point first
 * resolves the host activity and returns quietly if it is gone.
 */
package app.download

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.share.Logger
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.smtt.sdk.WebView
import com.norvovia.R
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import com.norvovia.viewmodel.BaseWebViewViewModel
import helper.DownloadHelper
import repository.DownloadRepository
import database.DownloadDatabase
import database.DownloadStatus
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject
import webcore.WebViewWrapper
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Keeps only a weak reference to its fragment, so it can outlive the fragment without keeping it
 * alive.
 */
class DownloadManagerInterface(fragment: Fragment) {

    companion object {
        const val TAG = "DownloadManagerInterface ==>"
    }

    private val fragmentRef = WeakReference<Fragment>(fragment)
    /**
     * Keys of downloads started or resumed through this instance; pushTaskStatus drops status
     * updates for any other key.
     */
    private val pendingKeys = mutableSetOf<String>()
    /**
     * Set on the first successful start, and checked so the status flow is collected at most once
     * per instance.
     */
    private var collectJob: Job? = null

    /**
     * Called after each start or resume; the guard makes later calls no-ops while a collector job
     * exists.
     */
    private fun startStatusCollect() {
        if (collectJob != null) return
        val activity = hostActivity ?: return
        val repo = DownloadRepository.getInstance(DownloadDatabase.getInstance(activity))
        // Runs in the fragment's lifecycleScope, so collection stops when that lifecycle is
        // destroyed; a null fragment leaves collectJob null.
        collectJob = fragmentRef.get()?.lifecycleScope?.launch {
            repo.statusFlow().collect { task ->
                task?.let { pushTaskStatus(it) }
            }
        }
    }

    /**
     * Resolves the shared view model from the fragment's own store on each read, or null once the
     * fragment is gone.
     */
    val viewModel: BaseWebViewViewModel?
        get() = fragment?.let { ViewModelProvider(it).get(BaseWebViewViewModel::class.java) }

    /**
     * Only one of webViewHolder and tbsWebView is non-null, depending on which WebView fragment
     * base class hosts this bridge.
     */
    val webViewHolder: WebViewWrapper?
        get() = (fragment as? BaseWebViewFragment<*, *>)?.getWebSession()

    val tbsWebView: WebView?
        get() = (fragment as? BaseTbsWebViewFragment<*, *>)?.webView

    /**
     * Bridge methods run on a WebView background thread, so all UI work below is posted with
     * runOnUiThread.
     */
    @JavascriptInterface
    fun addDownload(jsonParam: String) {
        Logger.d(TAG, "addDownload: $jsonParam")

        val activity = hostActivity ?: return
        try {
            val json = JSONObject(jsonParam)
            val url = json.optString("url", "")
            val key = json.optString("key", "")
            // Missing fields fall back to empty strings, except title, which gets a default label.
            val title = json.optString("title", "视频下载")
            val cover = json.optString("cover", "")
            val liveImg = json.optString("liveImg", "")
            val liveName = json.optString("liveName", "")
            val duration = json.optString("duration", "")
            val type = json.optString("type", "")
            if (url.isEmpty()) {
                Logger.d(TAG, "URL 为空，无法下载")
                return
            }
            // Plain HTTP URLs get a warning dialog and no task.
            if (url.startsWith("http://") && !url.startsWith("https://")) {
                fragment?.activity?.runOnUiThread { showHttpWarning(activity) }
                return
            }

            // 只按 key 查找
            val existing = DownloadHelper.getAllTasks(activity).find { task ->
                task.key == key
            }


            // 如果文件不存在，删除数据库记录并当作新任务处理
            var validExisting: DownloadTask? = null

            // 检查现有任务是否有效
            if (existing != null) {
                // A completed task whose file was removed is deleted, leaving validExisting null,
                // so the sheet treats the request as new.
                if (existing.status == DownloadStatus.COMPLETED && !File(existing.filePath).exists()) {
                    // 文件不存在，删除记录
                    DownloadHelper.delete(activity, existing.id)
                } else {
                    // Reused when already completed or when the URL is unchanged, so the sheet can
                    // show its progress or offer to resume it.
                    if (existing.status == DownloadStatus.COMPLETED || existing.url == url) {
                        // 已完成或 url 未变化，可以复用
                        validExisting = existing
                    } else {
                        // url 变化时为旧任务生成新 key，数据库 update，暂停旧任务，创建新任务
                        val newKey = "${key}_${System.currentTimeMillis()}"
                        // For key "v1" with a new URL, the old task becomes "v1_" plus the current
                        // millis and is paused, freeing "v1" for the new task.
                        existing.updateKey(newKey)
                        DownloadDatabase.getInstance(activity).update(existing)
                        // 暂停旧任务
                        DownloadHelper.pause(activity, existing.id)
                        Logger.d(TAG, "addDownload: key存在但url变化，旧任务key改为$newKey，暂停旧任务，创建新任务")
                    }
                }
            }

            Logger.d(TAG, "addDownload >>> existing: $validExisting")
            // Parsing happens on the bridge thread, but the sheet must be built on the main
            // thread.
            fragment?.activity?.runOnUiThread {
                showConfirmSheetOnUi(
                    activity,
                    title,
                    cover,
                    key,
                    url,
                    liveImg,
                    liveName,
                    duration,
                    validExisting,
                    type
                )
            }
        } catch (e: Exception) {
            // Any parse or database error is logged and swallowed; the page gets no callback.
            Logger.d(TAG, "addDownload 异常: ${e.message}")
        }
    }

    /**
     * Returns the status ordinal of the task with this key, or 0 when the host is gone or no task
     * has that key.
     */
    @JavascriptInterface
    fun getDownloadStatus(key: String): Int {
        Logger.d(TAG, "getDownloadStatus $key")

        val activity = hostActivity ?: return 0
        val task = DownloadHelper.getAllTasks(activity).find { task ->
            task.key == key
        }

        Logger.d(TAG, "getDownloadStatus ${task?.status?.ordinal}")

        return task?.status?.ordinal ?: 0
    }

    @JavascriptInterface
    fun openDownloadPage() {
        // Does nothing once the fragment has detached from its activity.
        val activity = hostActivity ?: return
        activity.startActivity(Intent(activity, DownloadActivity::class.java))
    }

    /**
     * Shows the success toast with a custom layout centred on screen.
     */
    fun showToast(activity: Context) {
        val toast = Toast(activity)
        val inflater = LayoutInflater.from(activity)
        val toastView = inflater.inflate(R.layout.toast_download_success, null)
        toast.view = toastView
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }


    val fragment: Fragment?
        get() = fragmentRef.get()

    /**
     * Null both when the fragment has been collected and when it is not attached to an activity.
     */
    val hostActivity: FragmentActivity? get() = fragmentRef.get()?.activity


    private fun showConfirmSheetOnUi(
        activity: FragmentActivity,
        title: String,
        cover: String,
        key: String,
        url: String,
        liveImg: String,
        liveName: String,
        duration: String,
        existing: DownloadTask?,
        type: String
    ) {
        // The lambda is what the sheet's start branch calls; it captures the request data so the
        // sheet only decides when to start.
        showConfirmSheet(
            activity = activity,
            title = title,
            cover = cover,
            key = key,
            url = url,
            liveImg = liveImg,
            liveName = liveName,
            duration = duration,
            existing = existing,
            onStartDownload = { resume ->
                createOrResumeTask(
                    existing, url, activity, this, key, title, cover,
                    liveImg, liveName, duration, type, resume
                )
            }
        )
    }


    /**
     * The downloadManagerInterface argument is this same instance when called from
     * showConfirmSheetOnUi.
     */
    private fun createOrResumeTask(
        existing: DownloadTask?,
        url: String,
        activity: FragmentActivity,
        downloadManagerInterface: DownloadManagerInterface,
        key: String,
        title: String,
        cover: String,
        liveImg: String,
        liveName: String,
        duration: String,
        type: String,
        resume: Boolean
    ): DownloadTask? {
        // The sheet always passes true, so the early null return is only for other callers.
        if (!resume) return null
        // Resumes the existing task only for the same URL and not yet completed; otherwise a fresh
        // task is built below.
        if (existing != null && existing.url == url && existing.status != DownloadStatus.COMPLETED) {
            DownloadHelper.start(activity, existing)
            downloadManagerInterface.pendingKeys.add(key)
            downloadManagerInterface.startStatusCollect()
            fragmentRef.get()?.activity?.runOnUiThread {
                showToastOnUi(activity)
            }
            return existing
        }
        // Id is millis plus the URL hash, e.g. "<millis>_<hash>"; the same value names the file.
        val id = "${System.currentTimeMillis()}_${url.hashCode()}"
        // Builds the path under the app's downloads folder before the task is created.
        val filePath = downloadManagerInterface.buildFilePath(activity, id, url)
        // New tasks start in WAITING and record their creation time.
        val task = DownloadTask(
            id = id,
            key = key,
            title = title,
            cover = cover,
            liveName = liveName,
            liveImg = liveImg,
            duration = duration,
            url = url,
            filePath = filePath,
            status = DownloadStatus.WAITING,
            type = type,
            createTime = System.currentTimeMillis(),
        )
        // Registering the key before starting the collector makes sure the first status updates
        // for it are pushed to the page.
        DownloadHelper.start(activity, task)
        downloadManagerInterface.pendingKeys.add(key)
        downloadManagerInterface.startStatusCollect()
        fragmentRef.get()?.activity?.runOnUiThread {
            showToastAfterCreate(activity)
        }
        return task

    }

    private fun showToastOnUi(activity: FragmentActivity) {
        showToast(activity)
    }

    private fun showToastAfterCreate(activity: FragmentActivity) {
        showToast(activity)
    }

    /**
     * Dialog with a single dismiss button; no task is created.
     */
    private fun showHttpWarning(activity: FragmentActivity) {
        android.app.AlertDialog.Builder(activity)
            .setTitle("安全提示")
            .setMessage("HTTP 链接不安全，暂不支持下载。请使用 HTTPS 链接。")
            .setPositiveButton("确定", null)
            .show()
    }


    /**
     * Reports free space on the primary external storage, formatted by DownloadTask.formatSize, or
     * a dash if StatFs fails.
     */
    fun getAvailableStorage(context: Context): String {
        return try {
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            val available = stat.availableBytes
            DownloadTask.formatSize(available)
        } catch (e: Exception) {
            "—"
        }
    }

    /**
     * Creates the downloads folder if needed and picks the extension from the URL's end, ignoring
     * case.
     */
    fun buildFilePath(context: Context, id: String, url: String): String {
        val dir = File(context.getExternalFilesDir(null), "downloads")
        if (!dir.exists()) dir.mkdirs()
        // "a.MP4" gives "mp4" and "a.mov" gives "mov"; a URL ending in a query string such as
        // "a.mp3?x=1" falls through to the "mp4" default.
        val ext = when {
            url.endsWith(".mp4", ignoreCase = true) -> "mp4"
            url.endsWith(".mp3", ignoreCase = true) -> "mp3"
            url.endsWith(".m4a", ignoreCase = true) -> "m4a"
            url.endsWith(".mov", ignoreCase = true) -> "mov"
            url.endsWith(".avi", ignoreCase = true) -> "avi"
            else -> "mp4"
        }
        // Absolute path like ".../downloads/<id>.mp4".
        return File(dir, "$id.$ext").absolutePath
    }

    /**
     * Called from the status collector for every task update; only keys in pendingKeys reach the
     * page.
     */
    fun pushTaskStatus(task: DownloadTask) {
        val key = task.key
        // Tasks without a key cannot be matched by the page, so they are skipped.
        if (key.isEmpty()) return
        if (!pendingKeys.contains(key)) return  // 只推送本页面发起的下载
        val jsonStr =
            JSONObject().apply {
                put("url", task.url)
                put("key", key)
                // Status is sent as the enum ordinal, matching what getDownloadStatus returns.
                put("status", task.status.ordinal)
            }.toString()
        evaluateStatusJs(jsonStr)
    }

    /**
     * Sends the JSON as a quoted string argument to the page's onDownloadStatus function.
     */
    fun evaluateStatusJs(jsonParam: String) {
        Logger.d(TAG, "onDownloadStatus $jsonParam")
        // Single quotes are escaped so the JSON stays inside the quoted JS literal, e.g. it's
        // becomes it\'s.
        val escaped = jsonParam.replace("'", "\\'")
        val js = "javascript:onDownloadStatus('$escaped')"
        // Sends the script to whichever WebView kind is present; the absent one is a null no-op.
        webViewHolder?.getWebViewContainer()?.webView?.evaluateJavascript(js, null)
        tbsWebView?.evaluateJavascript(js, null)
    }

    /**
     * Builds and shows the confirm sheet; the start button's label drives its click handler, and
     * two flow collectors keep the sheet current until it is dismissed.
     */
    fun showConfirmSheet(
        activity: Context,
        title: String,
        cover: String,
        key: String,
        url: String,
        liveImg: String,
        liveName: String,
        duration: String,
        existing: DownloadTask?,
        onStartDownload: (resume: Boolean) -> DownloadTask? // 返回 task
    ) {
        // The not-null assertions make a missing view id in the layout fail at once.
        val sheet = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_download_confirm, null)
        val tvTitle = sheet.findViewById<TextView>(R.id.tv_title)!!
        val tvProgressInfo = sheet.findViewById<TextView>(R.id.tv_progress_info)!!
        val tvStatus = sheet.findViewById<TextView>(R.id.tv_status)!!
        val tvAvailable = sheet.findViewById<TextView>(R.id.tv_available)!!
        val ivCover = sheet.findViewById<ImageView>(R.id.iv_cover)!!
        val btnViewDownloads = sheet.findViewById<TextView>(R.id.btn_view_downloads)!!
        val btnStart = sheet.findViewById<TextView>(R.id.btn_start_download)!!

        // Holds the task the buttons act on; replaced by whatever onStartDownload returns after a
        // new start.
        var currentTask: DownloadTask? = existing

        // Falls back to the live name when the title is empty.
        tvTitle.text = title.ifEmpty { liveName }
        tvAvailable.text = "可用内存 ${getAvailableStorage(activity)}"

        // Cover takes priority over liveImg; with neither, the image view keeps its layout
        // default.
        if (cover.isNotEmpty()) Glide.with(activity).load(cover).placeholder(R.drawable.moren_pic).error(R.drawable.moren_pic).into(ivCover)
        else if (liveImg.isNotEmpty()) Glide.with(activity).load(liveImg).placeholder(R.drawable.moren_pic).error(R.drawable.moren_pic).into(ivCover)

        // Initial state from the existing task: done, downloading, paused, or anything else
        // including no task, which offers a start.
        when (currentTask?.status) {
            DownloadStatus.COMPLETED -> {
                // Completed tasks show only the total size.
                tvProgressInfo.text = currentTask!!.total
                tvStatus.text = "✓ 下载完成"
                tvStatus.setTextColor(activity.getColor(R.color.download_complete))
                tvStatus.visibility = View.VISIBLE
                btnStart.text = "已下载"
                btnStart.background = activity.getDrawable(R.drawable.bg_f5f6f7_radius_30)
                btnStart.setTextColor(activity.getColor(android.R.color.darker_gray))
            }

            DownloadStatus.DOWNLOADING -> {
                tvProgressInfo.text = "${currentTask!!.downloaded}/${currentTask!!.total}"
                tvStatus.text = "下载中"
                tvStatus.setTextColor(activity.getColor(R.color.download_status_blue))
                tvStatus.visibility = View.VISIBLE
                btnStart.text = "点击暂停"
                btnStart.background = activity.getDrawable(R.drawable.shape_btn_theme_r16)
                btnStart.setTextColor(activity.getColor(android.R.color.white))
            }

            DownloadStatus.PAUSED -> {
                tvProgressInfo.text = "${currentTask!!.downloaded}/${currentTask!!.total}"
                tvStatus.text = "已暂停"
                tvStatus.setTextColor(activity.getColor(R.color.download_pause))
                tvStatus.visibility = View.VISIBLE
                btnStart.text = "继续下载"
                btnStart.background = activity.getDrawable(R.drawable.shape_btn_theme_r16)
                btnStart.setTextColor(activity.getColor(android.R.color.white))
            }

            else -> {
                // No task yet, so progress is a dash and the status line is hidden.
                tvProgressInfo.text = "—"
                tvStatus.visibility = View.GONE
                btnStart.text = "开始下载"
                btnStart.background = activity.getDrawable(R.drawable.shape_btn_theme_r16)
                btnStart.setTextColor(activity.getColor(android.R.color.white))
            }
        }

        val sheetDialog =
            BottomSheetDialog(activity)
        sheetDialog.setContentView(sheet)
        // 设置可取消
        sheetDialog.setCancelable(true)
        // Dismissal by back or outside tap also fires the dismiss listener that cancels the
        // collectors.
        sheetDialog.setCanceledOnTouchOutside(true)
        // 点击查看已下载视频
        btnViewDownloads.setOnClickListener {
            // Dismisses first so the sheet is gone before the downloads screen opens.
            sheetDialog.dismiss()
            DownloadHelper.openDownloads(activity)
        }


        btnStart.setOnClickListener {
            // The label text is the sheet's state; the branches below compare against the exact
            // strings set above.
            val btnText = btnStart.text
            when {
                // Pauses, sets the paused label, and tells the page directly, because the key may
                // not be in pendingKeys.
                btnText == "点击暂停" -> {
                    val task = currentTask
                    if (task != null) {
                        DownloadHelper.pause(activity, task.id)
                        tvProgressInfo.text = "${task.downloaded}/${task.total}"
                        tvStatus.text = "已暂停"
                        tvStatus.setTextColor(activity.getColor(R.color.download_pause))
                        tvStatus.visibility = View.VISIBLE
                        btnStart.text = "继续下载"
                        btnStart.background = activity.getDrawable(R.drawable.shape_btn_theme_r16)
                        btnStart.setTextColor(activity.getColor(android.R.color.white))
                        val jsonStr =
                            JSONObject().apply {
                                put("url", task.url)
                                put("key", task.key)
                                put("status", DownloadStatus.PAUSED.ordinal)
                            }.toString()
                        evaluateStatusJs(jsonStr)
                    }
                }

                // Resumes and registers the key so later flow updates for it reach the page.
                btnText == "继续下载" -> {
                    val task = currentTask
                    if (task != null) {
                        DownloadHelper.start(activity, task)
                        pendingKeys.add(task.key)
                        startStatusCollect()
                        tvProgressInfo.text = "${task.downloaded}/${task.total}"
                        tvStatus.text = "下载中"
                        tvStatus.setTextColor(activity.getColor(R.color.download_status_blue))
                        tvStatus.visibility = View.VISIBLE
                        btnStart.text = "点击暂停"
                        btnStart.background = activity.getDrawable(R.drawable.shape_btn_theme_r16)
                        btnStart.setTextColor(activity.getColor(android.R.color.white))
                        val jsonStr =
                            JSONObject().apply {
                                put("url", task.url)
                                put("key", task.key)
                                put("status", DownloadStatus.DOWNLOADING.ordinal)
                            }.toString()
                        evaluateStatusJs(jsonStr)
                    }
                }

                // A completed download only closes the sheet.
                btnText == "已下载" -> sheetDialog.dismiss()

                else -> {
                    // New or re-created task; currentTask is replaced so the pause branch can act
                    // on it, and may be null if the callback returns none.
                    val task = onStartDownload(true)
                    currentTask = task
                    tvProgressInfo.text = "下载中"
                    tvStatus.text = "下载中"
                    tvStatus.setTextColor(activity.getColor(R.color.download_status_blue))
                    tvStatus.visibility = View.VISIBLE
                    btnStart.text = "点击暂停"
                    btnStart.background = activity.getDrawable(R.drawable.shape_btn_theme_r16)
                    btnStart.setTextColor(activity.getColor(android.R.color.white))
                }
            }
        }

        sheetDialog.show()

        // A separate scope on the main thread so flow callbacks can touch views directly; its
        // lifetime is the sheet's, not the fragment's.
        val dbScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // Cancelling on dismiss stops both collectors so no updates touch the closed sheet.
        sheetDialog.setOnDismissListener { dbScope.cancel() }
        dbScope.launch {
            val db = DownloadDatabase.getInstance(activity)
            val repo = DownloadRepository.getInstance(db)
            launch {
                // Progress text changes only for this key while it is DOWNLOADING.
                repo.progressFlow().collect { task ->
                    if (task?.key == key && task.status == DownloadStatus.DOWNLOADING) {
                        tvProgressInfo.text = "${task.downloaded}/${task.total}"
                    }
                }
            }
            launch {
                // Only completion changes the sheet; other statuses are ignored here because the
                // button handlers already set those labels.
                repo.statusFlow().collect { task ->
                    if (task?.key != key) return@collect
                    // Skips updates for a key whose record is gone, so a deleted task does not
                    // flip the sheet to done.
                    val allTasks = db.allTasks()
                    val stillExists = allTasks.any { it.key == key }
                    if (!stillExists) return@collect
                    when (task.status) {
                        DownloadStatus.COMPLETED -> {
                            tvProgressInfo.text = task.total
                            tvStatus.text = "✓ 下载完成"
                            tvStatus.setTextColor(activity.getColor(R.color.download_complete))
                            tvStatus.visibility = View.VISIBLE
                            btnStart.text = "已下载"
                            btnStart.background = activity.getDrawable(R.drawable.bg_f5f6f7_radius_30)
                            btnStart.setTextColor(activity.getColor(android.R.color.darker_gray))
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }
}
