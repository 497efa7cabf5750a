/*
 * Fills in default user and topic ids and hands one event bean to the records logger.
 */
package com.norvovia.uploadtool

import app.share.UserSession

/** Uploads one event with its code to the log sink. */
object LogUploadInfoUtils {
    fun uploadInfo(eventType: Int, tpId: String, uid: Long, msg: String) {
        // A uid of 0 means none was given, so the session's user id is used.
        send(eventType, tpId, if (uid == 0L) UserSession.getUserId() else uid.toString(), msg)
    }

    fun uploadInfo(eventType: Int, msg: String) {
        // Events with no topic are sent with topic id "0".
        send(eventType, "0", UserSession.getUserId(), msg)
    }

    private fun send(eventType: Int, tpId: String, uid: String, msg: String) {
        VZanSDKRecordsLogUtils.doRecordsLog(tpId, uid, VZanSDKLogBean(eventType, tpId, uid, msg))
    }
}
