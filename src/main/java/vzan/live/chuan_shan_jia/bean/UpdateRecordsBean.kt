/*
 * Holds an optional drama id and episode number, both defaulting to null.
 */
package vzan.live.chuan_shan_jia.bean

data class UpdateRecordsBean @JvmOverloads constructor(
    val dramaId: Long?=null,
    val episeode: Int?=null
)
