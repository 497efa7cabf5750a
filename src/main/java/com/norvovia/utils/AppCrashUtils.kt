/*
 * Installs itself as the process-wide default uncaught exception handler the first time the object
 * is touched, so calling the empty init() is enough to set it up. On a crash it first cleans the
 * Tinker patch if the app has run under 15 s. It then builds a text report of times, thread,
 * process, memory, an asset text and the stack trace, logs it, uploads it and appends it to a
 * cache log file on IO coroutines, and sleeps 10 s so those can run. Finally it hands the crash to
 * the handler that was installed before, while a delayed startup task deletes the log once it
 * reaches 5 MiB.
 */
package com.norvovia.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Debug
import android.util.Log

import runtime.AppRuntime

import com.tencent.tinker.lib.tinker.Tinker
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.uploadtool.VZanSDKLogBean

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import appcontext.AppContextHolder

/**
 * Property initializers and the init block run in declaration order, so the previous default
 * handler is read before this object replaces it.
 */
object AppCrashUtils : Thread.UncaughtExceptionHandler {

    private const val FILE_NAME = "AppCrash.log"

    private const val FOLDER_NAME = "Logs"

    private const val TAG = "AppCrashUtils ==>"

    /**
     * START and END bracket each report written by writeLog, so entries in the appended file can
     * be told apart.
     */
    private const val START = "=========================* Crash Start *========================="

    private const val END = "==========================* Crash End *=========================="

    /********************** Tinker **********************/

    private val mTinker: WeakReference<Tinker> = WeakReference(
        Tinker.with(AppContextHolder.getApplication())
    )

    /********************** File **********************/

    internal val mFile: File by lazy {
        // Resolves to Logs/AppCrash.log under the external cache dir, falling back to the internal
        // cache dir when the external one is null; being lazy, the path is computed on first use.
        File(
            (AppContextHolder.getApplication().externalCacheDir
                ?: AppContextHolder.getApplication().cacheDir).let {
                File(it, FOLDER_NAME)
            }, FILE_NAME
        )
    }

    /********************** IO **********************/

    private val mIO: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /********************** UncaughtExceptionHandler **********************/

    private val mDefaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    /********************** init **********************/

    init {
        // Runs after mDefaultUncaughtExceptionHandler was captured; if the order were reversed,
        // the captured handler would be this object and the finally block would call itself.
        Thread.setDefaultUncaughtExceptionHandler(this)
        mIO.launch {
            // Waits 8 s before checking the log size, off the main thread.
            delay(8000)

            if (!mFile.exists()) {
                return@launch
            }
            // Files under 5 * 1024 * 1024 = 5,242,880 bytes are kept; at or above that the whole
            // log is deleted rather than trimmed, and writeLog recreates it on the next crash.
            if (mFile.length() < 5 * 1024 * 1024) {
                return@launch
            }
            mFile.delete()
        }
    }

    /********************** init **********************/

    fun init() {}

    private fun customUncaughtException(
        thread: Thread,
        throwable: Throwable
    ) {
        // getLogStr does not throw: any failure while collecting falls back to the bare stack
        // trace.
        val log = getLogStr(thread, throwable)

        Log.e(TAG, "customUncaughtException\n$log")

        // Upload and file write run in separate coroutines under a SupervisorJob, so a failure in
        // one does not cancel the other.
        mIO.launch {
            uploadMsg(log)
        }

        mIO.launch {
            writeLog(log)
        }

        // 阻塞 10 秒，给上传和写日志的协程留出执行时间
        Thread.sleep(10 * 1000)
    }

    /**
     * The whole report sits inside runCatching; if collecting anything fails, the result is a
     * prefixed stack trace, so the caller always gets a string.
     */
    private fun getLogStr(thread: Thread, throwable: Throwable): String {
        return runCatching {
            val context = AppContextHolder.getApplication()
            val crashTime = System.currentTimeMillis()
            val format: DateFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            val mAppRuntime = AppRuntime

            // Uptime is crash time minus the AppRuntime start time, e.g. a start of 1,000,000 ms
            // and a crash at 1,004,500 ms gives 4500 ms.
            val stringBuilder = StringBuilder()
                .append(
                    "异常发生时间：" + format.format(Date(crashTime))
                ).append('\n')
                .append(
                    "应用启动时间：" + format.format(Date(mAppRuntime.getStartTime()))
                ).append('\n')
                .append(
                    "应用运行时长：" + (crashTime - mAppRuntime.getStartTime()) + " ms"
                ).append('\n')
                .append(
                    "\n【进程与崩溃线程】"
                ).append('\n')
                .append(
                    "线程：" + thread.name + "，ID：" + thread.id + "，状态：" + thread.state
                ).append('\n')
                .append(
                    "进程名：" + getProcessName(context)
                ).append('\n')
                .append(
                    "\n【内存状态，单位：byte】"
                ).append('\n')
                .append(getMemorySnapshot())
                .append(
                    "【应用版本】"
                ).append('\n')
                .append(runCatching {
                    // Reads the bundled asset text; if it is missing or unreadable, the null
                    // result is appended as the text null.
                    AppContextHolder.getApplication().assets.open("apk_info.txt")
                        .bufferedReader().use {
                            it.readText()
                        }
                }.getOrNull())
                .append(
                    "\n【完整异常堆栈】"
                ).append('\n')
                .append(throwable.stackTraceToString())
                .append('\n')
                .append('\n')

            stringBuilder.toString()
        }.getOrNull() ?: ("日志收集异常：" + throwable.stackTraceToString())
    }

    /**
     * Returns null if any probe throws, which the caller appends as null rather than failing the
     * report.
     */
    private fun getMemorySnapshot(): StringBuilder? {
        return runCatching {
            val stringBuilder: StringBuilder = StringBuilder()

            val runtime: Runtime = Runtime.getRuntime()
            val totalMemory: Long = runtime.totalMemory()
            val freeMemory: Long = runtime.freeMemory()
            val nativeHeapSize: Long = Debug.getNativeHeapSize()
            val nativeHeapAllocatedSize: Long = Debug.getNativeHeapAllocatedSize()
            // Native heap figures come from Debug and cover native allocations, separate from the
            // Java heap read through Runtime.
            val nativeHeapFreeSize: Long = Debug.getNativeHeapFreeSize()

            // Java 堆信息
            stringBuilder.append(
                "Java 堆：已用 = " +
                        (totalMemory - freeMemory) +
                        "，已分配 = " +
                        totalMemory +
                        "，空闲 = " +
                        freeMemory +
                        "，上限 = " +
                        runtime.maxMemory()
            )

            // Native 堆信息
            stringBuilder.append(
                "\nNative 堆：已用 = " +
                        nativeHeapAllocatedSize +
                        "，总量 = " +
                        nativeHeapSize +
                        "，空闲 = " +
                        nativeHeapFreeSize
            )

            // 系统内存信息
            val activityManager =
                AppContextHolder.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // The as? cast yields null if the service is unavailable, which only drops the system
            // memory line.
            if (activityManager != null) {
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)

                stringBuilder.append(
                    "\n系统内存：总量 = " + memoryInfo.totalMem +
                            "，可用 = " + memoryInfo.availMem +
                            "，低内存阈值 = " + memoryInfo.threshold +
                            "，低内存 = " + memoryInfo.lowMemory
                )
            }

            stringBuilder
        }.getOrNull()
    }

    /**
     * On API 28 and up the actual process name is returned; below that the package name is
     * reported instead.
     */
    private fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        return context.packageName
    }

    /********************** Tinker **********************/

    private fun tinkerPatchUninstall() {
        // The patch is cleaned only for crashes within 15,000 ms of start: a start at 10,000 and a
        // crash at 22,000 gives 12,000, which cleans; a crash at 30,000 gives 20,000 and returns.
        val threshold: Long = 15 * 1000
        val startTime: Long = AppRuntime.getStartTime()
        if ((System.currentTimeMillis() - startTime) > threshold) {
            return
        }
        runCatching {
            // If the weak reference has been cleared, nothing happens; any exception from
            // cleanPatch is swallowed so the crash path continues.
            mTinker.get()?.cleanPatch()
        }
    }

    /********************** collect **********************/

    internal fun uploadMsg(log: String) {
        // Sends the report through LogUploadInfoUtils with the fixed code 7400.
        LogUploadInfoUtils.uploadInfo(7400, log)
    }

    /********************** write **********************/

    internal fun writeLog(log: String) {
        // Each entry is START, device info, the trimmed report, END and a blank line, all appended
        // in one write.
        val sp = StringBuilder(START)
            .append("\n")
            .append(VZanSDKLogBean.getDeviceInfo()).append("\n")
            .append(log.trim()).append("\n")
            .append(END).append("\n\n")

        // The write runs in its own IO coroutine, so writeLog returns before the file is touched;
        // on the crash path it relies on the 10 s sleep to finish.
        mIO.launch {
            val parentDir = mFile.parentFile
            // Creates the Logs folder if it is missing, since createNewFile fails without its
            // parent directory.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs()
            }
            if (!mFile.exists()) {
                mFile.createNewFile()
            }
            // Append mode keeps earlier reports; flush pushes buffered text to the stream and
            // fd.sync forces it to disk before the process dies.
            FileOutputStream(mFile, true)
                .use { fos ->
                    fos.bufferedWriter()
                        .use { w ->
                            w.append(sp);w.flush()
                            fos.fd.sync()
                        }
                }
        }
    }

    /********************** Getter **********************/

    fun file(): File {
        return mFile
    }

    fun size(): Long {
        // Returns 0 when the file does not exist, as File.length does.
        return mFile.length()
    }

    /********************** UncaughtExceptionHandler **********************/

    override fun uncaughtException(
        t: Thread,
        e: Throwable
    ) {
        // Logged first, before any step that could throw.
        Log.e(TAG, "Thread.name = " + t.name, e)

        try {
            tinkerPatchUninstall()
            customUncaughtException(t, e)
        } finally {
            // Because this is in finally, the prior handler still runs even if patch cleanup or
            // report building throws; when none was set, nothing further is called.
            mDefaultUncaughtExceptionHandler?.uncaughtException(t, e)
        }
    }
}
