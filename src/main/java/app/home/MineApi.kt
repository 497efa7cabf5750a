/*
 * Holds the mine page's single endpoint and its wrapper, which hands the call to requestSafely.
 */
package app.home

import com.norvovia.bean.AgentCardBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.requestSafely
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The mine page's own calls; failures come back as failed responses. */
object MineApi {
    private val api: Api by lazy { NetWorkHttpManager.create(Api::class.java) }

    interface Api {
        @FormUrlEncoded
        @POST("mine/getByAgentUserId")
        suspend fun getByAgentUserId(@FieldMap params: Map<String, String>): BaseResponse<AgentCardBean>
    }

    /**
     * Sends only agentId and zbId as given, without HttpParamsUtils.getHttpParams.
     */
    suspend fun getByAgentUserId(agentId: String, zbId: String): BaseResponse<AgentCardBean> =
        requestSafely { api.getByAgentUserId(mapOf("agentId" to agentId, "zbId" to zbId)) }
}
