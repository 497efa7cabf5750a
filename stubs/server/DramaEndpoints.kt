/*
 * The short-drama part of the backend stand-in: the catalogue (seeded from drama-data.json) for
 * the drama SDK stand-in (/djx/..., plain JSON) and the app's drama API (/drama/v1/..., in the
 * envelope), with each user's watch records, collection and unlocks kept in memory.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class DramaEndpoints(dataFile: File = File("stubs/server/drama-data.json")) {
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val dramas: Map<Long, JsonObject> =
        data.getAsJsonArray("dramas").associate { it.asJsonObject["id"].asLong to it.asJsonObject }

    /** Per user: drama id → last episode watched; collected drama ids; drama id → unlocked episodes. */
    private val records = ConcurrentHashMap<String, MutableMap<Long, Int>>()
    private val collections = ConcurrentHashMap<String, MutableSet<Long>>()
    private val unlocks = ConcurrentHashMap<String, MutableMap<Long, MutableSet<Int>>>()

    fun collection(userId: String): Set<Long> = collections[userId].orEmpty()

    fun unlocked(userId: String, dramaId: Long): Set<Int> = unlocks[userId]?.get(dramaId).orEmpty()

    fun handles(path: String): Boolean = path.startsWith("/djx/") || path.startsWith("/drama/v1/")

    fun serve(exchange: HttpExchange, path: String, params: Map<String, String>, body: ByteArray, userId: String?) {
        val bytes = if (path.startsWith("/djx/")) {
            catalogue(path, params)?.toString()?.toByteArray()
        } else {
            val result = answer(path, params, body, userId)
            JsonObject().apply {
                addProperty("isok", result != null)
                addProperty("code", if (result != null) 0 else 1)
                addProperty("msg", if (result != null) "ok" else if (userId == null) "请先登录" else "没有找到数据")
                add("dataObj", result ?: com.google.gson.JsonNull.INSTANCE)
            }.toString().toByteArray()
        }
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    /** The SDK's own catalogue calls, answered as plain JSON (null: not found). */
    fun catalogue(path: String, params: Map<String, String>): JsonElement? = when (path) {
        "/djx/dramas" -> JsonArray().apply { dramas.values.forEach(::add) }
        "/djx/drama" -> params["id"]?.toLongOrNull()?.let { dramas[it] }
        else -> null
    }

    /** The app's calls for [userId] (null when signed out); null answers a failure. */
    fun answer(path: String, params: Map<String, String>, body: ByteArray, userId: String?): JsonElement? {
        val json = body.takeIf { it.isNotEmpty() }?.let { runCatching { JsonParser.parseString(String(it)).asJsonObject }.getOrNull() }
        return when (path) {
            "/drama/v1/sign" -> data["sign"]
            "/drama/v1/pointsConfig" -> data["pointsConfig"]
            "/drama/v1/shortPlayFeed" -> list(dramas.keys, userId)
            "/drama/v1/queryNames" -> JsonArray().apply {
                val names = params["names"].orEmpty().split(',').map { it.trim() }
                dramas.values.map { it["title"].asString }.filter { it in names }.forEach(::add)
            }
            else -> {
                val user = userId ?: return null
                when (path) {
                    "/drama/v1/updateRecords" -> json?.get("dramaId")?.asLong?.takeIf { it in dramas }?.let { id ->
                        val episode = json["episeode"]?.takeIf { !it.isJsonNull }?.asInt
                        val mine = records.getOrPut(user) { ConcurrentHashMap() }
                        if (episode != null) mine[id] = episode else mine.putIfAbsent(id, 1)
                        JsonPrimitive(true)
                    }
                    "/drama/v1/reportUnlock" -> json?.get("dramaId")?.asLong?.takeIf { it in dramas }?.let { id ->
                        val from = json["episode"]?.asInt ?: return null
                        val count = json["count"]?.asInt ?: 1
                        unlocks.getOrPut(user) { ConcurrentHashMap() }.getOrPut(id) { mutableSetOf() } += from until from + count
                        JsonPrimitive(true)
                    }
                    "/drama/v1/sub" -> params["dramaId"]?.toLongOrNull()?.takeIf { it in dramas }?.let { id ->
                        val mine = collections.getOrPut(user) { ConcurrentHashMap.newKeySet() }
                        if (params["type"] == "0") mine -= id else mine += id
                        JsonPrimitive(true)
                    }
                    "/drama/v1/idList" -> JsonArray().apply { collection(user).forEach { add(it) } }
                    "/drama/v1/shortPlayList" -> when (params["type"]) {
                        "collection" -> list(collection(user), user)
                        "unlock" -> list(unlocks[user]?.filterValues { it.isNotEmpty() }?.keys.orEmpty(), user)
                        else -> null
                    }
                    else -> null
                }
            }
        }
    }

    private fun list(ids: Collection<Long>, userId: String?): JsonObject {
        val items = JsonArray()
        ids.mapNotNull { dramas[it] }.forEach { drama ->
            val id = drama["id"].asLong
            val episode = userId?.let { records[it]?.get(id) ?: unlocks[it]?.get(id)?.minOrNull() } ?: 1
            items.add(drama.deepCopy().apply { addProperty("episode", episode) })
        }
        return JsonObject().apply {
            addProperty("total", items.size())
            add("list", items)
        }
    }
}
