/*
 * Runs one request coroutine at a time in the given scope, with a timeout. Its result or failure
 * is delivered only while the scope is active and isCurrent still holds. A finished job stays
 * stored, but an inactive job does not block the next runRequest. cancel clears and cancels the
 * stored job.
 */
package app.home2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class RequestRunner(
    private val scope: CoroutineScope
) {
    private var job: Job? = null

    fun cancel() {
        val oldJob = job
        job = null
        oldJob?.cancel()
    }

    fun <T> runRequest(
        isCurrent: () -> Boolean,
        request: suspend () -> T,
        onResult: (T) -> Unit,
        onFailure: (Exception) -> Unit,
        timeoutMs: Long = 15_000
    ): Boolean {
        // Returns false without launching when the scope is inactive, a request is still running,
        // or isCurrent fails.
        if (!scope.isActive || job?.isActive == true || !isCurrent()) {
            return false
        }
        // Starting lazily guarantees job is assigned before the body can run.
        val newJob = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val result = withTimeout(timeoutMs) {
                    request()
                }
                if (shouldRun(this, isCurrent)) {
                    onResult(result)
                }
            } catch (exTimeout: TimeoutCancellationException) {
                if (shouldRun(this, isCurrent)) {
                    onFailure(exTimeout)
                }
            } catch (_: CancellationException) {
            } catch (e: Exception) {
                if (shouldRun(this, isCurrent)) {
                    onFailure(e)
                }
            }
        }
        job = newJob
        newJob.start()
        return true
    }

    private companion object {
        fun shouldRun(scope: CoroutineScope, isCurrent: () -> Boolean): Boolean {
            return scope.isActive && isCurrent()
        }
    }
}
