package runtime

/** When this run of the app started; the Application marks it first thing. */
object AppRuntime {
    private var startTime = System.currentTimeMillis()

    fun markStart() {
        startTime = System.currentTimeMillis()
    }

    fun getStartTime(): Long = startTime
}
