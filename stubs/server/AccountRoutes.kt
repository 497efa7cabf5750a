/*
 * The backend stand-in's account and log endpoints, answered from the BackendStub's
 * users: WeChat login (a code "wx-code-<unionid>" from the sign-in stand-in; an account without a
 * phone is new and binds one first), the JDT join with an invitation code (another user's id), the
 * app's basic setting (login method), and the log sink: its configuration, then the events posted
 * to the sink URL it names, kept in [sinkEvents].
 */
package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AccountRoutes(
    data: JsonObject,
    private val users: ConcurrentHashMap<String, JsonObject>,
    private val signIn: (JsonObject) -> String,
) {
    /** The app's basic setting; `loginMethod` 2 asks for the one-tap login. */
    @Volatile
    var appBasicSetting: JsonObject = data.getAsJsonObject("appBasicSetting") ?: JsonObject().apply { addProperty("loginMethod", -1) }

    /** Every event the sink received, as the JSON the app sent. */
    val sinkEvents: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    val paths = setOf("api/loginByWechat", "api/joinJdt", "api/getAppBasicSetting", "v1/common/sink_config", "v1/common/sink")

    fun route(path: String, params: Map<String, String>, body: ByteArray, user: JsonObject?): JsonElement? = when (path) {
        "api/loginByWechat" -> loginByWechat(params["code"])
        "api/joinJdt" -> user?.let { joinJdt(it, params["inviteCode"]) }
        "api/getAppBasicSetting" -> appBasicSetting
        "v1/common/sink_config" -> sinkConfig()
        "v1/common/sink" -> sink(String(body))
        else -> null
    }

    /** The user with this WeChat unionid; an unknown unionid makes a new user. */
    fun userByUnionid(unionid: String): JsonObject = users.values.firstOrNull { it["unionid"]?.asString == unionid } ?: JsonObject().apply {
        addProperty("id", "u-" + UUID.randomUUID().toString().take(8))
        addProperty("unionid", unionid)
        addProperty("nickname", "微信用户")
    }.also { users[it["id"].asString] = it }

    private fun loginByWechat(code: String?): JsonElement? {
        val unionid = code?.removePrefix("wx-code-")?.takeIf { it != code && it.isNotBlank() } ?: return null
        val user = userByUnionid(unionid)
        val token = signIn(user)
        return JsonObject().apply {
            add("id", user["id"])
            addProperty("authorization", token)
            add("encryId", user["encryId"])
            addProperty("unionid", unionid)
            add("nickname", user["nickname"])
            addProperty("newUser", user["phone"] == null)
        }
    }

    private fun joinJdt(user: JsonObject, inviteCode: String?): JsonElement? {
        val inviter = inviteCode?.let { users[it] }?.takeIf { it !== user } ?: return null
        user.add("inviter", inviter["id"])
        user.addProperty("jdt", true)
        return JsonObject().apply { addProperty("success", true) }
    }

    private fun sinkConfig(): JsonElement = JsonObject().apply {
        val url = "https://live-api.example/v1/common/sink"
        addProperty("ywSinkUrl", url)
        addProperty("ywSinkMd5", MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) })
        addProperty("expireTime", System.currentTimeMillis() + 3_600_000)
    }

    private fun sink(body: String): JsonElement? {
        val event = runCatching { JsonParser.parseString(URLDecoder.decode(body, "UTF-8")).asJsonObject }.getOrNull() ?: return null
        sinkEvents += event
        println("BackendStub: log event ${event["eventType"]}")
        return JsonPrimitive(true)
    }
}
