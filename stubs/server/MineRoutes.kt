/*
 * Stand-in backend, the part for the mine page, scan / share links, private-domain traffic
 * and downloads: integral, points mall, member records, store setting, the
 * mine template, the consult setting, agent cards, share-link parsing and room binding, and the
 * files to download (with Range). Seeded from mine-data.json beside this file; bindings and
 * integral live in memory per server. BackendStub hands each request here first.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URI
import java.util.Collections
import java.util.WeakHashMap

class MineRoutes(private val data: JsonObject, private val mine: JsonObject) {
    /** Bindings made through bindLiveRoom: "userId|zbId|path". */
    val bindings: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val integral = mine.getAsJsonObject("integral").deepCopy()

    private fun roomData(zbid: String?): JsonObject? = zbid?.let { mine.getAsJsonObject("rooms")[it]?.asJsonObject }

    private fun room(id: String?): JsonObject? = data.getAsJsonArray("rooms").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

    /** True when the path is one of these; the answer is then sent. */
    fun handle(exchange: HttpExchange, path: String, params: Map<String, String>, user: JsonObject?): Boolean {
        if (path.startsWith("files/")) {
            serveFile(exchange, path.removePrefix("files/"))
            return true
        }
        val userId = user?.get("id")?.asString
        val zbid = params["zbid"] ?: params["zbId"]
        val result: JsonElement? = when (path) {
            "home/getIntegral" -> roomData(zbid)?.let { room ->
                JsonObject().apply {
                    addProperty("integral", userId?.let { integral.getAsJsonObject(it)?.get(zbid)?.asInt } ?: 0)
                    add("title", room["integralTitle"])
                }
            }
            "home/getPointsMall" -> roomData(zbid)?.get("pointsMall") ?: JsonArray()
            "home/requestMembers" -> userId?.let { id ->
                JsonArray().apply {
                    mine.getAsJsonObject("memberRecords").getAsJsonArray(id)?.filter { it.asJsonObject["zbid"].asString == zbid }?.forEach { add(it) }
                }
            }
            "home/storeSetting" -> roomData(zbid)?.get("storeSetting")
            "generic/v1/wx/indexTemplate/get_use_indextemplate_data" -> {
                if (params["indexType"] != "8") return false
                roomData(zbid)?.getAsJsonObject("mineTemplate")?.let { template ->
                    JsonObject().apply {
                        addProperty("zbid", zbid)
                        addProperty("indexType", "8")
                        add("title", template["title"])
                        addProperty("content", template.toString())
                    }
                }
            }
            "home/postPrivateDomainTrafficDetail" ->
                roomData(params["zbId"])?.takeIf { params["relatedPage"] == "store" && params["type"] == "consult" }?.get("consult")
            "mine/getByAgentUserId" -> mine.getAsJsonObject("agents")[params["agentId"]]
                ?.takeIf { room(params["zbId"])?.get("agentId")?.asString == params["agentId"] }
            "api/parseShareLink" -> parseShareLink(params["link"].orEmpty(), params["zbid"])
            "api/bindLiveRoom" -> {
                val room = room(params["zbId"])
                if (userId == null || room == null || params["path"].isNullOrBlank()) null
                else JsonPrimitive(true).also { bindings += "$userId|${room["id"].asString}|${params["path"]}" }
            }
            else -> return false
        }
        val envelope = JsonObject().apply {
            addProperty("isok", result != null)
            addProperty("code", if (result != null) 0 else 1)
            addProperty("msg", if (result != null) "ok" else failure(path))
            add("dataObj", result ?: JsonNull.INSTANCE)
        }
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().toByteArray())
        return true
    }

    private fun failure(path: String) = when (path) {
        "api/parseShareLink" -> "无法识别的二维码"
        "api/bindLiveRoom" -> "绑定失败"
        else -> "没有找到数据"
    }

    /**
     * A link belongs to the room whose domain is its host, else to its zbid parameter. Its path
     * gives the type: /agent/bind binds an agent ("3"), /agent/invite opens or asks ("4"),
     * /agent/own is the agent's own code ("6"), /agent opens the agent page ("2"), anything
     * else is an H5 page ("1").
     */
    private fun parseShareLink(link: String, askedZbid: String?): JsonElement? {
        val uri = runCatching { URI(link) }.getOrNull() ?: return null
        val room = data.getAsJsonArray("rooms").map { it.asJsonObject }.firstOrNull { URI(it["domain"].asString).host == uri.host }
            ?: room(uri.rawQuery?.split('&')?.firstOrNull { it.startsWith("zbid=") }?.substringAfter('='))
            ?: return null
        val path = uri.path.orEmpty()
        val type = when {
            "/agent/bind" in path -> "3"
            "/agent/invite" in path -> "4"
            "/agent/own" in path -> "6"
            "/agent" in path -> "2"
            else -> "1"
        }
        val id = room["id"].asString
        return JsonObject().apply {
            addProperty("link", link)
            addProperty("linkType", type)
            addProperty("zbId", id)
            addProperty("paramGroup", "zbid")
            addProperty("paramValue", id)
            add("linkAttr", JsonObject().apply {
                addProperty("isDifferentZb", if (askedZbid != null && askedZbid != id) "1" else "0")
                add("zbName", room.getAsJsonObject("shopSwitch")["name"])
                addProperty("zbId", id)
            })
        }
    }

    private fun serveFile(exchange: HttpExchange, name: String) {
        val file = mine.getAsJsonArray("files").map { it.asJsonObject }.firstOrNull { it["name"].asString == name }
        if (file == null) return send(exchange, 404, "text/plain", "no such file: $name".toByteArray())
        val size = file["size"].asInt
        val start = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()?.coerceIn(0, size) ?: 0
        val bytes = ByteArray(size - start) { ((it + start) % 251).toByte() }
        if (start > 0) exchange.responseHeaders.set("Content-Range", "bytes $start-${size - 1}/$size")
        val type = if (name.endsWith(".mp4")) "video/mp4" else "application/octet-stream"
        send(exchange, if (start > 0) 206 else 200, type, bytes)
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        val DEFAULT_DATA = File("stubs/server/mine-data.json")
        private val perServer = Collections.synchronizedMap(WeakHashMap<Any, MineRoutes>())

        /** The routes of one server, seeded on first use. */
        fun of(server: Any, data: JsonObject): MineRoutes =
            perServer.getOrPut(server) { MineRoutes(data, JsonParser.parseString(DEFAULT_DATA.readText()).asJsonObject) }
    }
}
