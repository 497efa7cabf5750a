/*
 * Declares the short-drama endpoints for Retrofit; each is a suspend call that returns the
 * server's BaseResponse wrapper. Writes post a body object or form fields, and reads take their
 * filters as string query maps.
 */
package quavomex

import com.vellevik.lib_base.network.BaseResponse
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import vzan.live.chuan_shan_jia.bean.QuavomexPointsConfigBean
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean
import vzan.live.chuan_shan_jia.bean.ShortPlayListBean
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean

/** The short-drama backend. */
interface QuavomexApi {
    @POST("drama/v1/updateRecords")
    suspend fun updateRecords(@Body bean: UpdateRecordsBean): BaseResponse<Any>

    @POST("drama/v1/reportUnlock")
    suspend fun reportUnlock(@Body data: QuavomexReportUnlockData): BaseResponse<Any>

    /**
     * Each map entry becomes one query parameter of the request.
     */
    @GET("drama/v1/queryNames")
    suspend fun queryNames(@QueryMap params: Map<String, String>): BaseResponse<ArrayList<String>>

    /**
     * FieldMap needs FormUrlEncoded; the entries go as form fields in the body, not in the URL.
     */
    @FormUrlEncoded
    @POST("drama/v1/sub")
    suspend fun sub(@FieldMap params: Map<String, String>): BaseResponse<Any>

    @GET("drama/v1/idList")
    suspend fun getIdList(): BaseResponse<ArrayList<Long>>

    @GET("drama/v1/pointsConfig")
    suspend fun getPointsConfig(@QueryMap params: Map<String, String>): BaseResponse<QuavomexPointsConfigBean>

    @GET("drama/v1/sign")
    suspend fun getSign(): BaseResponse<QuavomexSignBean>

    @GET("drama/v1/shortPlayList")
    suspend fun shortPlayList(@QueryMap params: Map<String, String>): BaseResponse<ShortPlayListBean>

    /**
     * The feed shares the list's response type and takes its filters the same way.
     */
    @GET("drama/v1/shortPlayFeed")
    suspend fun shortPlayFeed(@QueryMap params: Map<String, String>): BaseResponse<ShortPlayListBean>
}
