package coroutine

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

/** The parent job of a long-lived scope: one failed child does not cancel the others. */
fun createJob(): CompletableJob = SupervisorJob()
