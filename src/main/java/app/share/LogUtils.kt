package app.share

/** Tagged log lines for the share flow, through Logger. */
object LogUtils {
    fun info(tag: String, msg: String) = Logger.i(tag, msg)

    fun warn(tag: String, msg: String) = Logger.w(tag, msg)
}
