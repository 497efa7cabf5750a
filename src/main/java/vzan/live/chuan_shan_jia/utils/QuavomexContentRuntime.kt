/*
 * Decides whether SDK widgets, services and detail configs come from an installed bridge or
 * straight from DJXSdk. The bridge field is volatile and read into a local before use, so each
 * call works with a single snapshot. awaitSdkReady suspends on the bridge's consent callback and
 * resumes with its answer. With no bridge it returns true at once.
 */
package vzan.live.chuan_shan_jia.utils

import android.app.Activity
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.IDJXWidgetFactory
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 统一解析当前剧场能力应该走桥接层还是直接使用 DJXSdk。
 */
object QuavomexContentRuntime {
    /**
     * 存在时走桥接层提供的 SDK 能力，为空时直接使用 DJXSdk。
     */
    @Volatile
    @get:JvmName("currentBridge")
    var bridge: QuavomexSdkBridge? = null

    /**
     * The property getter is renamed to currentBridge for the JVM, so this method can keep the
     * name getBridge without a signature clash.
     */
    fun getBridge(): QuavomexSdkBridge? = bridge

    /** The bridge that supplies the SDK's configuration, when there is one. */
    fun activeConfig(): QuavomexSdkBridge? = bridge

    /**
     * 桥接层存在时挂起，直到其回调给出结果；否则直接返回 true。
     */
    suspend fun awaitSdkReady(): Boolean {
        val currentBridge = bridge ?: return true
        // The continuation resumes only when the bridge calls back; if it never does, the caller
        // stays suspended until cancelled.
        return suspendCancellableCoroutine { continuation ->
            currentBridge.requestConsent(ResumeCallback(continuation))
        }
    }

    fun getFactory(): IDJXWidgetFactory? {
        val currentBridge = bridge
        // The local copy keeps the null check and the call on the same bridge even if the field
        // changes in between.
        return if (currentBridge != null) currentBridge.factory() else DJXSdk.factory()
    }

    fun getService(): IDJXService? {
        val currentBridge = bridge
        return if (currentBridge != null) currentBridge.service() else DJXSdk.service()
    }

    interface QuavomexSdkBridge {
        fun requestConsent(onResult: (Boolean) -> Unit)

        fun obtainDetailConfig(activity: Activity): DJXDramaDetailConfig?

        fun factory(): IDJXWidgetFactory?

        fun service(): IDJXService?
    }


    /**
     * Resumes only while the continuation is still active, so a late callback after cancellation,
     * or a second call, is ignored rather than throwing.
     */
    private class ResumeCallback(
        private val continuation: CancellableContinuation<Boolean>
    ) : (Boolean) -> Unit {
        private fun resumeIfActive(ok: Boolean) {
            if (continuation.isActive) {
                continuation.resume(ok)
            }
        }

        override fun invoke(result: Boolean) {
            resumeIfActive(result)
        }
    }
}
