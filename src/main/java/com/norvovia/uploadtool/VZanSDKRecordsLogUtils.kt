/*
 * Sends log events to a remote sink whose address comes from a config endpoint and is cached in
 * SharedPreferences. doRecordsLog reuses the in-memory config when its url and md5 are non-empty
 * and it is not expired. Otherwise getSinkConfigInfoUrl fetches the config on an IO coroutine,
 * stores it and then posts the pending event. postUserTrackInfo URL-encodes the event JSON and
 * sends it as text/plain. The cached config and the current uid are shared object state, and a
 * change of uid discards the config.
 */
package com.norvovia.uploadtool

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import appcontext.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.home.ApiService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import app.share.JsonUtils
import app.share.Logger
import app.share.UserSession
import java.net.URLEncoder

object VZanSDKRecordsLogUtils {

    private val TAG = "VZanSDKRecordsLogUtils ==>"

    private val mSp: SharedPreferences by lazy {
        AppContextHolder.context.getSharedPreferences("APP_LOG_REPORTING", Context.MODE_PRIVATE)
    }

    /**
     * Read from the persisted JSON on first use of the object, so a saved config can skip the
     * first fetch.
     */
    private var mSinkConfigInfoUrlBean: SinkConfigInfoUrlBean? = getCache()
    private var mCurrentTpId: String? = null
    private var mCurrentUId: String? = UserSession.getUserId()

    private fun getCache(): SinkConfigInfoUrlBean? {
        val data = mSp.getString("data", "") ?: ""
        return try {
            // Any parse or cast failure is caught and gives null, so a missing or corrupt cache
            // only forces a fetch.
            JsonUtils.gson().fromJson<Any?>(data, object : TypeToken<SinkConfigInfoUrlBean>() {}.type) as SinkConfigInfoUrlBean
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getSinkConfigInfoUrl(tpId: String, uId: String, vZanSDKLogBean: VZanSDKLogBean) {
        CoroutineScope(Dispatchers.IO).launch {
            val body = hashMapOf(
                "topicId" to "0",
                "userId" to "0"
            )
            val response = ApiService.postForm("https://live-api.example/v1/common/sink_config", body)
            if (response.isSuccess) {
                 // Kept in memory even when url or md5 is empty, but written to disk only when
                 // both are non-empty.
                 mSinkConfigInfoUrlBean = response.dataBean
                response.dataBean?.ywSinkUrl?.takeIf { it.isNotEmpty() }?.apply {
                    response.dataBean.ywSinkMd5?.takeIf { it.isNotEmpty() }?.apply {
                        setCache(response.dataBean)
                    }
                }
                // The triggering event is posted whenever a url is present, even an empty one;
                // with no url only an error is logged.
                mSinkConfigInfoUrlBean?.takeIf {
                    it.ywSinkUrl != null
                }?.apply {
                    postUserTrackInfo(
                        ywSinkUrl!!,
                        vZanSDKLogBean.eventType,
                        JsonUtils.toJson(vZanSDKLogBean)
                    )
                } ?: kotlin.run {
                    Logger.error(TAG, "getSinkConfigInfoUrl 获取数据失败 eventType = $mSinkConfigInfoUrlBean msg = ${response.msg}")
                }
            } else {
                Logger.error(TAG, "getSinkConfigInfoUrl 获取数据失败 eventType = msg = ${response.msg}")
            }
        }
    }

    private fun postUserTrackInfo(url: String, eventType: Int?, json: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Encoding changes characters before sending, e.g. a space becomes "+" and "{" becomes
            // "%7B".
            val encJson = URLEncoder.encode(json, "UTF-8")
            val type = "text/plain; charset=utf-8".toMediaTypeOrNull()
            val requestBody = encJson!!.toRequestBody(type)
            try {
                // A failure is only logged as a warning and the event is not retried.
                ApiService.postRequestBody(url, requestBody)
                Logger.debug(TAG, "doRecordsLog eventType = $eventType url = $url json = $json")
                Logger.debug(TAG, "doRecordsLog eventType = $eventType url = $url encJson = $encJson")
            } catch (e: Exception) {
                Logger.warn(TAG, "doRecordsLog 提交异常 eventType = $eventType msg = ${(e.stackTraceToString())}")
            }
        }
    }

    private fun setCache(sinkConfigInfoUrlBean: SinkConfigInfoUrlBean) {
        mSp.edit().apply {
            putString("data", JsonUtils.toJson(sinkConfigInfoUrlBean))
        }.apply()
    }

    fun doRecordsLog(tpId: String, uid: String, mVZanSDKLogBean: VZanSDKLogBean) {
        mCurrentTpId = tpId
        // A new uid drops the in-memory config so the next step fetches again; the persisted copy
        // stays as it is.
        if (mCurrentUId != uid) {
            mSinkConfigInfoUrlBean = null
            mCurrentUId = uid
        }
        mSinkConfigInfoUrlBean?.takeIf {
            it.ywSinkUrl != null && it.ywSinkUrl.isNullOrEmpty().not()
        }?.apply {
            takeIf {
                it.ywSinkMd5 != null && it.ywSinkMd5.isNullOrEmpty().not() && it.isExpired().not()
            }?.apply {
                val json = JsonUtils.toJson(mVZanSDKLogBean)
                postUserTrackInfo(this.ywSinkUrl!!, mVZanSDKLogBean.eventType, json)
                // Returning here skips the network fetch when the held config is usable.
                return
            }
        }
        getSinkConfigInfoUrl(mCurrentTpId ?: "", mCurrentUId ?: "", mVZanSDKLogBean)
    }

    fun doRecordsLogSync(tpId: String, uid: String, data: VZanSDKLogBean) {
        // Moves the call onto an IO coroutine and returns at once; the post is launched in another
        // coroutine inside.
        CoroutineScope(Dispatchers.IO).launch {
            doRecordsLog(tpId, uid, data)
        }
    }
}
