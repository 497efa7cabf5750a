/*
 * Every alias ends in d, i, w or e with a tag, which calls the matching Log level with
 * msg.toString(). A null message is therefore logged as "null".
 */
package app.share

import android.util.Log

/** Log output over android.util.Log under the names the code calls; a call without a tag logs under "Norvovia". */
object Logger {
    private const val DEFAULT_TAG = "Norvovia"

    fun d(msg: String?) = d(DEFAULT_TAG, msg)
    /**
     * Returns Log's Int result, which each alias passes on unchanged.
     */
    fun d(tag: String, msg: String?) = Log.d(tag, msg.toString())
    fun debug(msg: String?) = d(msg)
    fun debug(tag: String, msg: String?) = d(tag, msg)
    fun printD(tag: String, msg: String?) = d(tag, msg)
    /**
     * printD, log, logTag and logWithTag all write at debug level.
     */
    fun log(msg: String?) = d(msg)
    fun log(tag: String, msg: String?) = d(tag, msg)
    fun logTag(tag: String, msg: String?) = d(tag, msg)
    fun logWithTag(tag: String, msg: String?) = d(tag, msg)

    fun i(msg: String?) = i(DEFAULT_TAG, msg)
    fun i(tag: String, msg: String?) = Log.i(tag, msg.toString())
    fun info(msg: String?) = i(msg)
    fun info(tag: String, msg: String?) = i(tag, msg)

    fun w(msg: String?) = w(DEFAULT_TAG, msg)
    fun w(tag: String, msg: String?) = Log.w(tag, msg.toString())
    fun warn(tag: String, msg: String?) = w(tag, msg)

    fun e(msg: String?) = e(DEFAULT_TAG, msg)
    fun e(tag: String, msg: String?) = Log.e(tag, msg.toString())
    fun error(msg: String?) = e(msg)
    fun error(tag: String, msg: String?) = e(tag, msg)
}
