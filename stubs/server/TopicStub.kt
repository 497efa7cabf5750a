/*
 * Stand-in for the backend's topic and match-link calls: match links of scanned or
 * pasted links, topic recognition by URL, topic attributes (record protection) and the users'
 * topic history. Seeded from the "topics" and "matchLinks" of backend-data.json; the history is
 * kept per user in memory.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class TopicStub(private val data: JsonObject) {

    companion object {
        val PATHS = setOf(
            "api/matchLink", "api/getHistoryTopic", "api/getTopicInfoByUrl", "api/getTopicAttr",
            "api/getHistoryTopics", "api/getTopicViewingHistory",
        )
        private val stubs = ConcurrentHashMap<JsonObject, TopicStub>()

        fun forData(data: JsonObject): TopicStub = stubs.getOrPut(data) { TopicStub(data) }
    }

    private val topics: List<JsonObject> = data.getAsJsonArray("topics")?.map { it.asJsonObject }.orEmpty()
    private val links: List<JsonObject> = data.getAsJsonArray("matchLinks")?.map { it.asJsonObject }.orEmpty()
    private val history = ConcurrentHashMap<String, MutableList<String>>()

    /** The topic ids a user was shown, newest first. */
    fun historyOf(userId: String): List<String> = history[userId].orEmpty().toList()

    fun handle(path: String, params: Map<String, String>, userId: String?): JsonElement? = when (path) {
        "api/matchLink" -> matchLink(params)
        "api/getHistoryTopic" -> topicByUrl(params["url"])?.also { remember(userId, it) }?.let { topicBean(it, params["zbid"]) }
        "api/getTopicInfoByUrl" -> topicByUrl(params["url"])?.let { topicBean(it, null) }
        "api/getTopicAttr" -> topics.firstOrNull { it.str("id") == params["topicId"] }?.let { topic ->
            JsonArray().apply {
                if (params["type"] == "1332") add(JsonObject().apply { addProperty("attrVal", if (topic["recordProtect"]?.asBoolean == true) "1" else "0") })
            }
        }
        "api/getHistoryTopics", "api/getTopicViewingHistory" -> userId?.let { page(it, params) }
        else -> null
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun topicByUrl(url: String?): JsonObject? =
        url?.let { u -> topics.firstOrNull { it.str("url") == u } ?: topics.firstOrNull { u.contains(it.str("code") ?: "\u0000") } }

    private fun topicBean(topic: JsonObject, currentZbId: String?): JsonObject = JsonObject().apply {
        addProperty("url", topic.str("agentUrl"))
        addProperty("liveUrl", topic.str("liveUrl"))
        addProperty("zbId", topic.str("zbId"))
        addProperty("zbName", topic.str("zbName"))
        addProperty("title", topic.str("title"))
        addProperty("cover", topic.str("cover"))
        addProperty("isDifferentZb", if (currentZbId != null && currentZbId != topic.str("zbId")) "1" else "0")
    }

    private fun remember(userId: String?, topic: JsonObject) {
        val list = history.getOrPut(userId ?: return) { mutableListOf() }
        synchronized(list) {
            list.remove(topic.str("id"))
            list.add(0, topic.str("id")!!)
        }
    }

    /** The link's rule: found by its code inside the sent link (or by the QR code number). */
    private fun matchLink(params: Map<String, String>): JsonElement? {
        val sent = params["link"].orEmpty()
        val rule = links.firstOrNull { val code = it.str("code") ?: return@firstOrNull false; sent.contains(code) || params["qrCode"] == code }
            ?: return null
        val topic = topics.firstOrNull { it.str("id") == rule.str("topic") }
        return JsonObject().apply {
            addProperty("link", rule.str("link"))
            addProperty("linkType", rule.str("linkType"))
            addProperty("zbId", rule.str("zbId"))
            addProperty("ruleType", rule.str("ruleType") ?: "1")
            addProperty("paramGroup", "zbid")
            addProperty("paramValue", rule.str("zbId"))
            add("linkAttr", JsonObject().apply {
                topic?.let { t -> topicBean(t, params["zbid"]).entrySet().forEach { (k, v) -> add(k, v) } }
                addProperty("zbId", rule.str("zbId"))
                addProperty("zbName", rule.str("zbName"))
                addProperty("isDifferentZb", if (params["zbid"] != null && params["zbid"] != rule.str("zbId")) "1" else "0")
            })
        }
    }

    private fun page(userId: String, params: Map<String, String>): JsonArray {
        val index = params["pageindex"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = params["pagesize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        val ids = historyOf(userId)
        return JsonArray().apply {
            ids.drop((index - 1) * size).take(size).mapNotNull { id -> topics.firstOrNull { it.str("id") == id } }
                .forEach { add(topicBean(it, null)) }
        }
    }
}
