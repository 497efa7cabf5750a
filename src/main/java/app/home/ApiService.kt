/*
 * Declares the app's general endpoints as a Retrofit interface and wraps each one in a suspend
 * call. Most wrappers pass their map through HttpParamsUtils.getHttpParams and then go through
 * request, which hands the call to requestSafely. A few wrappers send their fields as given, and
 * three delegate to separate request objects run inside coroutineScope. Several public names are
 * aliases that forward to another wrapper.
 */
package app.home

import com.norvovia.bean.BroadcastSwitchBean
import com.norvovia.bean.BusinessManagerInfoBean
import com.norvovia.bean.InitDataBean
import com.norvovia.bean.JdtAreaBean
import com.norvovia.bean.JdtCategoryBean
import com.norvovia.bean.JdtProjectListBean
import com.norvovia.bean.JdtShopLinkBean
import com.norvovia.bean.UserBean
import com.norvovia.utils.HttpParamsUtils
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.requestSafely
import kotlinx.coroutines.coroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The app's API calls. Each suspend call returns a BaseResponse and never throws, except on
 * cancellation; a failure comes back as a failed response with a message.
 */
object ApiService {
    /**
     * Built on first use; Kotlin's default lazy is synchronized, so concurrent first calls share
     * one instance. The property is public, so callers can also reach the raw endpoints without
     * requestSafely.
     */
    val api: Api by lazy { NetWorkHttpManager.create(Api::class.java) }

    /**
     * Form endpoints send their map as url-encoded fields; the GET endpoints take no parameters.
     */
    interface Api {
        // topics, match links and bindings (web pages)
        @FormUrlEncoded
        @POST("api/matchLink")
        suspend fun matchLink(@FieldMap params: Map<String, String>): BaseResponse<com.norvovia.bean.AppMatchLinkBean>

        @FormUrlEncoded
        @POST("api/bindLivingevent")
        suspend fun bindLivingevent(@FieldMap params: Map<String, String>): BaseResponse<Any>

        @FormUrlEncoded
        @POST("api/getHistoryTopic")
        suspend fun getHistoryTopic(@FieldMap params: Map<String, String>): BaseResponse<com.norvovia.bean.HistoryTopicBean>

        @FormUrlEncoded
        @POST("api/getTopicInfoByUrl")
        suspend fun getTopicInfoByUrl(@FieldMap params: Map<String, String>): BaseResponse<com.norvovia.bean.HistoryTopicBean>

        @FormUrlEncoded
        @POST("api/getTopicAttr")
        suspend fun getTopicAttr(@FieldMap params: Map<String, String>): BaseResponse<List<com.norvovia.bean.TopicAttrBean>>

        @FormUrlEncoded
        @POST("api/getHistoryTopics")
        suspend fun getHistoryTopics(@FieldMap params: Map<String, String>): BaseResponse<List<com.norvovia.bean.HistoryTopicBean>>

        @FormUrlEncoded
        @POST("api/getTopicViewingHistory")
        suspend fun getTopicViewingHistory(@FieldMap params: Map<String, String>): BaseResponse<List<com.norvovia.bean.HistoryTopicBean>>

        @FormUrlEncoded
        @POST("api/getBroadcastSwitch")
        suspend fun getBroadcastSwitch(@FieldMap params: Map<String, String>): BaseResponse<BroadcastSwitchBean>

        /**
         * The GET endpoints get no common parameters, because their wrappers pass no map.
         */
        @GET("api/getJdtAreas")
        suspend fun getJdtAreas(): BaseResponse<List<JdtAreaBean>>

        @GET("api/jdtCategoryList")
        suspend fun jdtCategoryList(): BaseResponse<List<JdtCategoryBean>>

        @GET("api/getJdtShopLink")
        suspend fun getJdtShopLink(): BaseResponse<JdtShopLinkBean>

        @FormUrlEncoded
        @POST("api/getMsgSetting")
        suspend fun generalParamsMsgSetting(@FieldMap params: Map<String, String>): BaseResponse<MsgSettingBean>

        /**
         * Unlike the form calls, this one sends a raw JSON body built by jsonBody.
         */
        @POST("api/saveMsgSetting")
        suspend fun saveMsgSetting(@Body body: RequestBody): BaseResponse<MsgSettingBean>

        @FormUrlEncoded
        @POST("api/syncEncryId")
        suspend fun syncEncryId(@FieldMap params: Map<String, String>): BaseResponse<Boolean>

        @GET("api/getBusinessManagerInfo")
        suspend fun getBusinessManagerInfo(): BaseResponse<BusinessManagerInfoBean>

        @FormUrlEncoded
        @POST("api/jdtProjectList")
        suspend fun jdtProjectList(@FieldMap params: Map<String, String>): BaseResponse<JdtProjectListBean>

        @FormUrlEncoded
        @POST("api/bindZbRoom")
        suspend fun bindZbRoom(@FieldMap params: Map<String, String>): BaseResponse<Any>

        @FormUrlEncoded
        @POST("api/bindScanAppCode")
        suspend fun bindScanAppCode(@FieldMap params: Map<String, String>): BaseResponse<Any>

        @FormUrlEncoded
        @POST("api/getShopSwitch")
        suspend fun getShopSwitch(@FieldMap params: Map<String, String>): BaseResponse<ShopSwitchBean>

        @FormUrlEncoded
        @POST("api/getBottomNaviGaSetting")
        suspend fun getBottomNaviGaSetting(@FieldMap params: Map<String, String>): BaseResponse<BottomNaviGaSettingBean>

        @FormUrlEncoded
        @POST("api/getDomain")
        suspend fun getDomain(@FieldMap params: Map<String, String>): BaseResponse<String>

        @FormUrlEncoded
        @POST("api/getInitData")
        suspend fun getInitData(@FieldMap params: Map<String, String>): BaseResponse<InitDataBean>

        @FormUrlEncoded
        @POST("api/httpParamsAny")
        suspend fun httpParamsAny(@FieldMap params: Map<String, String>): BaseResponse<Any>

        @FormUrlEncoded
        @POST("api/httpParamsString")
        suspend fun httpParamsString(@FieldMap params: Map<String, String>): BaseResponse<String>

        @FormUrlEncoded
        @POST("api/getRecentWatchedLiveRooms")
        suspend fun getRecentWatchedLiveRooms(@FieldMap params: Map<String, String>): BaseResponse<List<LiveItemBean>>

        @FormUrlEncoded
        @POST("api/sendSmsCode")
        suspend fun sendSmsCode(@FieldMap params: Map<String, String>): BaseResponse<Any>

        @FormUrlEncoded
        @POST("api/loginByPhone")
        suspend fun loginByPhone(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

        @FormUrlEncoded
        @POST("api/loginWithCode")
        suspend fun loginWithCode(@FieldMap params: Map<String, String>): BaseResponse<UserBean>

        @FormUrlEncoded
        @POST("api/loginByToken")
        suspend fun loginByToken(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

        /**
         * The Authorization header is sent exactly as the caller passes it.
         */
        @FormUrlEncoded
        @POST("api/bindPhone")
        suspend fun bindPhone(@FieldMap params: Map<String, String>, @Header("Authorization") authorization: String): BaseResponse<Boolean>

        @FormUrlEncoded
        @POST("api/getCookieInfo")
        suspend fun getCookieInfo(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

        @FormUrlEncoded
        @POST("api/checkCookie")
        suspend fun checkCookie(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

        @GET("api/fetchInviteRelation")
        suspend fun fetchInviteRelation(): BaseResponse<Boolean>

        @POST
        suspend fun postRequestBody(@Url url: String, @Body body: RequestBody): BaseResponse<Any>

        @FormUrlEncoded
        @POST("api/loginByWechat")
        suspend fun loginByWechat(@FieldMap params: Map<String, String>): BaseResponse<com.norvovia.bean.LoginInfoEntity>

        @FormUrlEncoded
        @POST("api/joinJdt")
        suspend fun joinJdt(@FieldMap params: Map<String, String>): BaseResponse<com.norvovia.bean.JoinJdtBean>

        @GET("api/getAppBasicSetting")
        suspend fun getAppBasicSetting(): BaseResponse<com.norvovia.bean.AppBasicSettingBean>

        /**
         * Like postRequestBody, this has a caller-given URL, but it sends form fields.
         */
        @FormUrlEncoded
        @POST
        suspend fun postForm(@Url url: String, @FieldMap params: Map<String, String>): BaseResponse<com.norvovia.uploadtool.SinkConfigInfoUrlBean>

        @FormUrlEncoded
        @POST("api/parseShareLink")
        suspend fun parseShareLink(@FieldMap params: Map<String, String>): BaseResponse<com.norvovia.bean.AppMatchLinkBean>

        @FormUrlEncoded
        @POST("api/bindLiveRoom")
        suspend fun bindLiveRoom(@FieldMap params: Map<String, String>): BaseResponse<Any>
    }

    /**
     * Runs one endpoint with the Api as receiver, so callers write request { endpoint(...) }. The
     * outcome of each call goes through requestSafely.
     */
    private suspend fun <T> request(call: suspend Api.() -> BaseResponse<T>): BaseResponse<T> = requestSafely { api.call() }

    /**
     * Sends the string unchanged as application/json; charset=utf-8, so it must already be valid
     * JSON.
     */
    private fun jsonBody(body: String): RequestBody = body.toRequestBody("application/json; charset=utf-8".toMediaType())

    /**
     * This pattern repeats below: the caller's map goes through HttpParamsUtils.getHttpParams, and
     * the result is what the endpoint receives.
     */
    suspend fun getHistoryTopics(params: HashMap<String, String>) = request { getHistoryTopics(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getTopicViewingHistory(params: HashMap<String, String>) = request { getTopicViewingHistory(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getBroadcastSwitch(params: HashMap<String, String>) =
        request { getBroadcastSwitch(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getJdtAreas() = request { getJdtAreas() }

    /**
     * Goes through JdtCategoryListRequest, which is invoked with this coroutineScope, not through
     * request, so its error handling is the request object's own.
     */
    suspend fun getJdtCategories(): BaseResponse<List<JdtCategoryBean>> = coroutineScope { JdtCategoryListRequest()(this) }

    suspend fun getJdtShopLink() = request { getJdtShopLink() }

    /**
     * Goes through GeneralParamsMsgSettingRequest in a coroutineScope, which does not return until
     * the work it starts has finished.
     */
    suspend fun getMsgSetting(params: HashMap<String, String>): BaseResponse<MsgSettingBean> =
        coroutineScope { GeneralParamsMsgSettingRequest(params)(this) }

    suspend fun saveMsgSetting(json: String) = request { saveMsgSetting(jsonBody(json)) }

    /**
     * An alias of saveMsgSetting with the same body and result.
     */
    suspend fun postMsgSetting(json: String) = saveMsgSetting(json)

    suspend fun syncEncryId(params: HashMap<String, String>) = request { syncEncryId(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getBusinessManagerInfo() = request { getBusinessManagerInfo() }

    /**
     * Goes through JdtProjectListRequest in the same way as getJdtCategories.
     */
    suspend fun getProjectList(params: HashMap<String, String>): BaseResponse<JdtProjectListBean> =
        coroutineScope { JdtProjectListRequest(params)(this) }

    suspend fun bindZbRoom(params: HashMap<String, String>) = request { bindZbRoom(HttpParamsUtils.getHttpParams(params)) }

    suspend fun bindScanAppCode(params: HashMap<String, String>) =
        request { bindScanAppCode(HttpParamsUtils.getHttpParams(params)) }

    /**
     * Values may be of any type and are turned into strings first, so {"zbId" to 42} is sent as
     * "42".
     */
    suspend fun getShopSwitch(params: HashMap<String, Any>) =
        request { getShopSwitch(HttpParamsUtils.getHttpParams(HashMap(params.mapValues { it.value.toString() }))) }

    /**
     * The only parameter is "zbId", and it still passes through getHttpParams.
     */
    suspend fun getBottomNaviGaSetting(zbId: String) =
        request { getBottomNaviGaSetting(HttpParamsUtils.getHttpParams(hashMapOf("zbId" to zbId))) }

    suspend fun getDomain(params: HashMap<String, String>) = request { getDomain(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getInitData(params: HashMap<String, String>) = request { getInitData(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getRecentWatchedLiveRooms(params: HashMap<String, String>) =
        request { getRecentWatchedLiveRooms(HttpParamsUtils.getHttpParams(params)) }

    suspend fun sendSmsCode(params: HashMap<String, String>) = request { sendSmsCode(HttpParamsUtils.getHttpParams(params)) }

    /**
     * Forwards the same map unchanged; it adds nothing of its own.
     */
    suspend fun sendSmsCodeWithAppId(params: HashMap<String, String>) = sendSmsCode(params)

    suspend fun loginByPhone(params: HashMap<String, String>) = request { loginByPhone(HttpParamsUtils.getHttpParams(params)) }

    /**
     * This and loginByToken, bindPhone, loginByWechat and joinJdt send only the single-field map
     * built here, without getHttpParams.
     */
    suspend fun loginWithCode(code: String) = request { loginWithCode(hashMapOf("code" to code)) }

    suspend fun loginByToken(token: String) = request { loginByToken(hashMapOf("token" to token)) }

    /**
     * The phone and code go as form fields, and the authorization goes as a header.
     */
    suspend fun bindPhone(phone: String, code: String, authorization: String) =
        request { bindPhone(hashMapOf("phone" to phone, "code" to code), authorization) }

    suspend fun getCookieInfo(params: HashMap<String, String>) = request { getCookieInfo(HttpParamsUtils.getHttpParams(params)) }

    suspend fun checkCookie(params: HashMap<String, String>) = request { checkCookie(HttpParamsUtils.getHttpParams(params)) }

    suspend fun fetchInviteRelation() = request { fetchInviteRelation() }

    suspend fun postRequestBody(url: String, body: RequestBody) = request { postRequestBody(url, body) }

    suspend fun loginByWechat(code: String) = request { loginByWechat(hashMapOf("code" to code)) }

    suspend fun joinJdt(inviteCode: String) = request { joinJdt(hashMapOf("inviteCode" to inviteCode)) }

    suspend fun getAppBasicSetting() = request { getAppBasicSetting() }

    /**
     * The caller's map is sent as given, without getHttpParams.
     */
    suspend fun postForm(url: String, params: HashMap<String, String>) = request { postForm(url, params) }

    suspend fun parseShareLink(params: HashMap<String, String>) = request { parseShareLink(HttpParamsUtils.getHttpParams(params)) }

    suspend fun bindLiveRoom(params: HashMap<String, String>) = request { bindLiveRoom(HttpParamsUtils.getHttpParams(params)) }

    /**
     * Posts to api/matchLink; getAppMatchLink and getMatchLink forward here.
     */
    suspend fun postMatchLink(params: HashMap<String, String>) = request { matchLink(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getAppMatchLink(params: HashMap<String, String>) = postMatchLink(params)

    /**
     * The qrCode is sent as its decimal string, so qrCode = 1 becomes "1"; the url goes under the
     * "link" key.
     */
    suspend fun getMatchLink(qrCode: Int, url: String, region: String) =
        postMatchLink(hashMapOf("qrCode" to qrCode.toString(), "link" to url, "region" to region))

    suspend fun bindLivingevent(params: HashMap<String, String>) = request { bindLivingevent(HttpParamsUtils.getHttpParams(params)) }

    suspend fun getHistoryTopic(params: HashMap<String, String>) = request { getHistoryTopic(HttpParamsUtils.getHttpParams(params)) }

    /**
     * An alias that posts to api/getHistoryTopic.
     */
    suspend fun getTopicInfo(params: HashMap<String, String>) = getHistoryTopic(params)

    /**
     * Null values are dropped before the call, so {"a" to "1", "b" to null} is sent as {"a":"1"}
     * to api/getHistoryTopic.
     */
    suspend fun getCommandRecognize(params: HashMap<String, String?>) =
        getHistoryTopic(HashMap(params.filterValues { it != null }.mapValues { it.value!! }))

    suspend fun getTopicInfoByUrl(params: HashMap<String, String>) = request { getTopicInfoByUrl(HttpParamsUtils.getHttpParams(params)) }

    /**
     * The key is sent as "zbid", spelled as written here, unlike the "zbId" key in
     * getBottomNaviGaSetting.
     */
    suspend fun getTopicAttr(zbId: String, topicId: String, type: String) =
        request { getTopicAttr(HttpParamsUtils.getHttpParams(hashMapOf("zbid" to zbId, "topicId" to topicId, "type" to type))) }
}
