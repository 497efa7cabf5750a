/*
 * Declares the home screen's endpoints as a Retrofit interface and wraps some of them in suspend
 * calls. Most wrappers send their fields through HttpParamsUtils.getHttpParams and return via
 * request, which hands the call to requestSafely. Two wrappers delegate to request objects run in
 * a coroutineScope. Callers outside reach the raw endpoints through homeApi, for example
 * requestCategoryList, which handles cancellation and errors itself.
 */
package app.home

import app.model.ApiPayload
import com.norvovia.bean.CategoryBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.IntegralBasicBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.LiveRoomInfoBean
import com.norvovia.bean.MainBottomMenuBean
import com.norvovia.bean.MemberInfoBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.PointsMallBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.SiteAttributeBean
import com.norvovia.bean.StoreSettingBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.HttpParamsUtils
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.requestSafely
import kotlinx.coroutines.coroutineScope
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** The home's API calls (menus, room info, templates, site attributes); failures come back as failed responses. */
object HomeManager {
    /**
     * Created once, on first use, under Kotlin's default synchronized lazy.
     */
    private val api: Api by lazy { NetWorkHttpManager.create(Api::class.java) }

    /**
     * Returns the raw endpoints, which have no requestSafely wrapping, so callers must handle
     * exceptions themselves.
     */
    fun homeApi(): Api = api

    interface Api {
        /**
         * Both mini-video calls take a full URL from the caller, resolved against the base URL by
         * Retrofit, and send their parameters as a query string, not form fields.
         */
        @GET
        suspend fun getMiniVideoTypeList(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<List<CategoryBean>>

        @GET
        suspend fun getMiniList(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<List<MiniVideoBean>>

        @FormUrlEncoded
        @POST("home/categoryList")
        suspend fun categoryList(@FieldMap params: Map<String, String>): BaseResponse<List<CategoryBean>>

        @FormUrlEncoded
        @POST("home/getIntegral")
        suspend fun getIntegral(@FieldMap params: Map<String, String>): BaseResponse<IntegralBasicBean>

        /**
         * This path and the getFollowInfo path do not share the home/ prefix of the other
         * endpoints.
         */
        @FormUrlEncoded
        @POST("generic/v1/wx/indexTemplate/get_use_indextemplate_data")
        suspend fun getInuseTemplate(@FieldMap params: Map<String, String>): BaseResponse<InuseTemplateBean>

        @FormUrlEncoded
        @POST("home/getMainBottomMenu")
        suspend fun getMainBottomMenu(@FieldMap params: Map<String, String>): BaseResponse<MainBottomMenuBean>

        @FormUrlEncoded
        @POST("home/requestMembers")
        suspend fun requestMembers(@FieldMap params: Map<String, String>): BaseResponse<List<MemberInfoBean>>

        @FormUrlEncoded
        @POST("home/queryParams")
        suspend fun queryParams(@FieldMap params: Map<String, String>): BaseResponse<ApiPayload>

        @FormUrlEncoded
        @POST("home/getParams")
        suspend fun getParams(@FieldMap params: Map<String, String>): BaseResponse<ApiPayload>

        @FormUrlEncoded
        @POST("home/requestAny")
        suspend fun requestAny(@FieldMap params: Map<String, String>): BaseResponse<Any>

        @FormUrlEncoded
        @POST("home/requestBatch")
        suspend fun requestBatch(@FieldMap params: Map<String, String>): BaseResponse<ApiPayload>

        @FormUrlEncoded
        @POST("home/requestPayload")
        suspend fun requestPayload(@FieldMap params: Map<String, String>): BaseResponse<ApiPayload>

        @FormUrlEncoded
        @POST("home/requestTopics")
        suspend fun requestTopics(@FieldMap params: Map<String, String>): BaseResponse<List<TopicBean>>

        @FormUrlEncoded
        @POST("home/getPointsMall")
        suspend fun getPointsMall(@FieldMap params: Map<String, String>): BaseResponse<List<PointsMallBean>>

        @FormUrlEncoded
        @POST("home/getShopList")
        suspend fun getShopList(@FieldMap params: Map<String, String>): BaseResponse<List<ShopBean>>

        @FormUrlEncoded
        @POST("home/storeSetting")
        suspend fun storeSetting(@FieldMap params: Map<String, String>): BaseResponse<StoreSettingBean>

        @FormUrlEncoded
        @POST("home/getStringList")
        suspend fun getStringList(@FieldMap params: Map<String, String>): BaseResponse<List<String>>

        @FormUrlEncoded
        @POST("home/getSiteAttributeValue")
        suspend fun getSiteAttributeValue(@FieldMap params: Map<String, String>): BaseResponse<SiteAttributeBean>

        @FormUrlEncoded
        @POST("home/fetchLiveRoomInfo")
        suspend fun fetchLiveRoomInfo(@FieldMap params: Map<String, String>): BaseResponse<LiveRoomInfoBean>

        @FormUrlEncoded
        @POST("home/reportPageVisit")
        suspend fun reportPageVisit(@FieldMap params: Map<String, String>): BaseResponse<Any>

        @FormUrlEncoded
        @POST("health/v1/h5/customer/getFollowInfo")
        suspend fun getFollowInfo(@FieldMap params: Map<String, String>): BaseResponse<FollowInfoBean>

        @FormUrlEncoded
        @POST("home/postPrivateDomainTrafficDetail")
        suspend fun postPrivateDomainTrafficDetail(@FieldMap params: Map<String, String>): BaseResponse<com.norvovia.bean.PrivateDomainTrafficSettingBean>
    }

    /**
     * Runs one endpoint with the Api as receiver and passes the call to requestSafely.
     */
    private suspend fun <T> request(call: suspend Api.() -> BaseResponse<T>): BaseResponse<T> = requestSafely { api.call() }

    /**
     * The request object's invoke runs inside coroutineScope, which does not return until the work
     * it starts has finished; its error handling is the object's own, not request's.
     */
    suspend fun getMainBottomMenu(zbId: String): BaseResponse<MainBottomMenuBean> =
        coroutineScope { with(MainBottomMenuRequest(zbId)) { invoke() } }

    /**
     * Takes the same route as getMainBottomMenu, through InuseTemplateRequest.
     */
    suspend fun getInuseTemplate(params: HashMap<String, String>): BaseResponse<InuseTemplateBean> =
        coroutineScope { with(InuseTemplateRequest(params)) { invoke() } }

    /**
     * Values may be of any type and are turned into strings, so {"type" to 2} is sent as "2".
     */
    suspend fun getSiteAttributeValue(params: HashMap<String, Any>) =
        request { getSiteAttributeValue(HttpParamsUtils.getHttpParams(HashMap(params.mapValues { it.value.toString() }))) }

    suspend fun fetchLiveRoomInfo(params: HashMap<String, String>) =
        request { fetchLiveRoomInfo(HttpParamsUtils.getHttpParams(params)) }

    /**
     * The fields are sent unchanged, with no getHttpParams step.
     */
    suspend fun reportPageVisit(fields: Map<String, String>) = request { reportPageVisit(fields) }

    suspend fun getFollowInfo(params: HashMap<String, String>) = request { getFollowInfo(HttpParamsUtils.getHttpParams(params)) }

    /**
     * The map goes through getHttpParams before the call, and the result is the endpoint's setting
     * bean.
     */
    suspend fun postPrivateDomainTrafficDetail(params: HashMap<String, String>) =
        request { postPrivateDomainTrafficDetail(HttpParamsUtils.getHttpParams(params)) }
}
