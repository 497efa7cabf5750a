/*
 * Stand-in for the app's backend, which can't be had here (see the README): one JDK HttpServer
 * answering the API layer (ApiService under /api, HomeManager under /home and its two generic paths),
 * the room domains' php paths (chosen by the Host header), the room-to-domain look-up behind
 * getInitData, and DoH (application/dns-message) for the first-party hosts, which all resolve to
 * 127.0.0.1. State is kept in memory, seeded from backend-data.json beside this file.
 *
 * In a test: BackendStub.start(port = 0) (a free port), then stop(). Standalone:
 * main(port, dataFile).
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.random.Random

class BackendStub(private val data: JsonObject) {
    private val gson = Gson()
    private lateinit var server: HttpServer

    private val rooms: Map<String, JsonObject> =
        data.getAsJsonArray("rooms").associate { it.asJsonObject["id"].asString to it.asJsonObject }
    private val users = ConcurrentHashMap<String, JsonObject>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val msgSettings = ConcurrentHashMap<String, JsonObject>()
    private val watchedRooms = ConcurrentHashMap<String, MutableList<String>>()
    private val bindings = ConcurrentHashMap<String, MutableList<String>>()
    private val smsIssued = ConcurrentHashMap<String, Long>()

    /** The account and log endpoints (AccountRoutes.kt). */
    val account = AccountRoutes(data, users, ::signIn)
    val drama = DramaEndpoints()

    /** Every request as "METHOD host path", for tests to read what the app sent. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    /** Called with each request's path and query before it is answered; a test may block here to keep a reply in flight. */
    @Volatile var beforeReply: (String) -> Unit = {}

    /** The last SMS code issued per phone (it is also logged). */
    fun smsCode(phone: String): String? = smsCodes[phone]

    /** The rooms a user was bound to, as "zbId:path". */
    fun bindingsOf(userId: String): List<String> = bindings[userId].orEmpty().toList()

    val port: Int get() = server.address.port

    val url: String get() = "http://127.0.0.1:$port"

    init {
        data.getAsJsonArray("users").forEach { users[it.asJsonObject["id"].asString] = it.asJsonObject.deepCopy() }
    }

    fun start(port: Int = 0): BackendStub {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", (e.message ?: e.javaClass.name).toByteArray())
            } finally {
                exchange.close()
            }
        }
        server.start()
        println("BackendStub listening on $url")
        return this
    }

    fun stop() = server.stop(0)

    private class Call(val exchange: HttpExchange, val host: String, val path: String, val params: Map<String, String>, val body: ByteArray) {
        val authorization: String? get() = exchange.requestHeaders.getFirst("Authorization")
    }

    private fun handle(exchange: HttpExchange) {
        val host = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
        val uri = exchange.requestURI
        val body = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val params = LinkedHashMap<String, String>()
        params.putAll(parseForm(uri.rawQuery))
        if (contentType.startsWith("application/x-www-form-urlencoded")) params.putAll(parseForm(String(body)))
        requests += "${exchange.requestMethod} $host ${uri.path}${uri.rawQuery?.let { "?$it" } ?: ""}"
        val call = Call(exchange, host, uri.path, params, body)
        beforeReply("${uri.path}${uri.rawQuery?.let { "?$it" } ?: ""}")

        if (uri.path == "/dns-query") return dns(call)
        if (MineRoutes.of(this, data).handle(exchange, uri.path.removePrefix("/"), params, user(call))) return
        if (AppUpdateStub.serve(data, exchange, uri.path, params)) return
        roomByHost(host)?.let { room -> return roomDomain(call, room) }
        if (drama.handles(uri.path)) return drama.serve(exchange, uri.path, params, body, user(call)?.get("id")?.asString)
        val result: JsonElement? = when (uri.path.removePrefix("/")) {
            "api/getInitData" -> initData(call)
            "api/getDomain" -> room(call.params["zbId"] ?: call.params["zbid"])?.get("domain")
            "api/getShopSwitch" -> shopRoom(call)?.get("shopSwitch")
            "api/getBottomNaviGaSetting" -> room(call.params["zbId"])?.get("navigation")
            "api/getBroadcastSwitch" -> room(call.params["zbid"])?.let {
                JsonObject().apply { add("appBroadcastReminderSwitch", it["broadcastReminderSwitch"]) }
            }
            "api/getMsgSetting" -> user(call)?.let { msgSetting(it, call.params["appid"]) }
            "api/saveMsgSetting" -> user(call)?.let { saveMsgSetting(it, String(call.body)) }
            "api/sendSmsCode" -> sendSmsCode(call)
            "api/loginByPhone" -> loginByPhone(call)
            "api/loginWithCode" -> loginWithCode(call)
            "api/loginByToken" -> loginByToken(call)
            "api/bindPhone" -> bindPhone(call)
            "api/getCookieInfo" -> userByCookie(call.params["cookieVal"])?.let { cookie(it) }
            "api/checkCookie" -> userByCookie(call.params["cookie"])?.let { cookie(it) }
            "api/syncEncryId" -> user(call)?.let { JsonPrimitive(it["encryId"]?.asString == call.params["cookieVal"]) }
            "api/fetchInviteRelation" -> user(call)?.let { JsonPrimitive(it["inviter"] != null) }
            in account.paths -> account.route(uri.path.removePrefix("/"), call.params, call.body, user(call))
            "api/getRecentWatchedLiveRooms" -> user(call)?.let { recentRooms(it) }
            "api/bindZbRoom", "api/bindScanAppCode", "api/bindLivingevent" -> bind(call)
            in TopicStub.PATHS -> TopicStub.forData(data).handle(call.path.removePrefix("/"), call.params, user(call)?.get("id")?.asString)
            "api/getJdtAreas" -> data["jdtAreas"]
            "api/jdtCategoryList" -> data["jdtCategories"]
            "api/getJdtShopLink" -> data["jdtShopLink"]
            "api/jdtProjectList" -> projects(call)
            "api/getBusinessManagerInfo" -> user(call)?.let { JsonObject().apply { addProperty("status", if (it["vip"]?.asBoolean == true) "2" else "1") } }
            "api/httpParamsAny", "api/httpParamsString" -> gson.toJsonTree(call.params)
            "home/getMainBottomMenu" -> room(call.params["zbid"])?.get("bottomNav")
            "home/getSiteAttributeValue" -> room(call.params["zbid"])?.takeIf { call.params["type"] == "851" }?.let {
                JsonObject().apply { addProperty("attrval", JsonObject().apply { add("color", it["themeColor"]) }.toString()) }
            }
            "home/fetchLiveRoomInfo" -> room(call.params["zbid"])?.let {
                JsonObject().apply { add("id", it["id"]); add("generalizeShopId", it["generalizeShopId"]) }
            }
            "home/reportPageVisit" -> JsonPrimitive(true)
            "health/v1/h5/customer/getFollowInfo" -> room(call.params["zbId"])?.let {
                JsonObject().apply { add("agentId", it["agentId"]) }
            }
            "generic/v1/wx/indexTemplate/get_use_indextemplate_data" -> room(call.params["zbid"])?.let {
                JsonObject().apply { add("zbid", it["id"]); addProperty("indexType", call.params["indexType"]) }
            }
            "home/categoryList", "home/requestMembers", "home/requestTopics", "home/getPointsMall",
            "home/getShopList", "home/getStringList", "liveajax/GetMiniVideoTypeList", "live/GetMiniList" -> JsonArray()
            "home/getIntegral", "home/queryParams", "home/getParams", "home/requestAny", "home/requestBatch",
            "home/requestPayload", "home/storeSetting" -> gson.toJsonTree(call.params)
            else -> return send(exchange, 404, "text/plain", "no such path: ${uri.path}".toByteArray())
        }
        reply(exchange, result, failure = failureText(call))
    }

    private fun failureText(call: Call): String = when {
        call.path.startsWith("/api/login") || call.path == "/api/bindPhone" -> "登录失败"
        call.authorization != null && user(call) == null -> "登录已失效"
        else -> "没有找到数据"
    }

    // ---------------- rooms ----------------

    /** Room "0" is the platform's default room, which a first start switches to. */
    private fun room(id: String?): JsonObject? = id?.let { rooms[it] ?: if (it == "0") data["defaultRoom"]?.asString?.let(rooms::get) else null }

    private fun roomByHost(host: String): JsonObject? =
        rooms.values.firstOrNull { java.net.URI(it["domain"].asString).host == host }

    private fun shopRoom(call: Call): JsonObject? =
        if (call.params["isDemo"] == "1") room(data["demoRoom"].asString) else room(call.params["zbid"])

    private fun initData(call: Call): JsonElement? {
        val room = room(call.params["zbid"]) ?: return null
        user(call)?.let { user ->
            val list = watchedRooms.getOrPut(user["id"].asString) { mutableListOf() }
            synchronized(list) {
                list.remove(room["id"].asString)
                list.add(0, room["id"].asString)
            }
        }
        return JsonObject().apply { add("domain", room["domain"]) }
    }

    private fun recentRooms(user: JsonObject): JsonArray = JsonArray().apply {
        watchedRooms[user["id"].asString].orEmpty().toList().mapNotNull { room(it) }.forEach { room ->
            val shop = room["shopSwitch"].asJsonObject
            add(JsonObject().apply { add("id", room["id"]); add("name", shop["name"]); add("logoImg", shop["logoImg"]) })
        }
    }

    private fun bind(call: Call): JsonElement? {
        val user = user(call) ?: return null
        val room = room(call.params["zbId"]) ?: return null
        val path = call.params["path"] ?: return null
        bindings.getOrPut(user["id"].asString) { mutableListOf() } += "${room["id"].asString}:$path"
        return JsonPrimitive(true)
    }

    private fun projects(call: Call): JsonElement = JsonObject().apply {
        val pageSize = call.params["pageSize"]?.toIntOrNull() ?: 20
        val pageIndex = call.params["pageIndex"]?.toIntOrNull() ?: 1
        val records = data.getAsJsonArray("jdtProjects").map { it.asJsonObject }.filter { project ->
            call.params["categoryId"]?.let { it == project["categoryId"].asString } ?: true &&
                call.params["provinceCode"]?.let { it == project["provinceCode"].asString } ?: true
        }.drop((pageIndex - 1).coerceAtLeast(0) * pageSize).take(pageSize)
        add("records", JsonArray().apply { records.forEach { add(it) } })
    }

    /** The room domain's own php paths. */
    private fun roomDomain(call: Call, room: JsonObject) {
        val fun_ = call.params["fun"]
        val result: JsonElement? = when {
            call.path == "/wx/app_api.php" && fun_ == "getshopswitch" -> room["shopSwitch"]
            call.path == "/wx_api.php" && fun_ == "getlhappnavigation" -> room["navigation"]
            call.path == "/wx/wx_api.php" && fun_ == "getBottomNav" -> room["bottomNav"]
            call.path == "/jsWxApi/getCluster.php" && call.exchange.requestMethod == "POST" -> JsonObject().apply {
                add("activities", JsonArray().apply { add(JsonObject().apply { add("ztyscolor", room["themeColor"]) }) })
            }
            else -> null
        }
        if (result == null) send(call.exchange, 404, "text/plain", "no such path: ${call.path}".toByteArray())
        else send(call.exchange, 200, "application/json; charset=utf-8", result.toString().toByteArray())
    }

    // ---------------- users ----------------

    private fun user(call: Call): JsonObject? = call.authorization?.removePrefix("Bearer ")?.let { tokens[it] }?.let { users[it] }

    private fun userByCookie(cookie: String?): JsonObject? = users.values.firstOrNull { cookie != null && it["encryId"]?.asString == cookie }

    private fun signIn(user: JsonObject): String {
        val token = UUID.randomUUID().toString()
        tokens[token] = user["id"].asString
        if (user["encryId"] == null) user.addProperty("encryId", UUID.randomUUID().toString().replace("-", ""))
        return token
    }

    private fun cookie(user: JsonObject, token: String? = null): JsonObject = JsonObject().apply {
        add("id", user["id"])
        token?.let { addProperty("authorization", it) }
        add("encryId", user["encryId"])
        add("unionid", user["unionid"] ?: JsonNull.INSTANCE)
        addProperty("allowMultiAccount", false)
        add("nickname", user["nickname"])
    }

    private fun userByPhone(phone: String): JsonObject =
        users.values.firstOrNull { it["phone"]?.asString == phone } ?: JsonObject().apply {
            addProperty("id", "u-" + UUID.randomUUID().toString().take(8))
            addProperty("phone", phone)
            addProperty("nickname", "用户" + phone.takeLast(4))
        }.also { users[it["id"].asString] = it }

    private fun sendSmsCode(call: Call): JsonElement? {
        val phone = call.params["phone"]?.takeIf { it.matches(Regex("1\\d{10}")) } ?: return null
        val code = "%06d".format(Random.nextInt(1_000_000))
        smsCodes[phone] = code
        smsIssued[phone] = System.currentTimeMillis()
        println("BackendStub: SMS code for $phone is $code")
        return JsonPrimitive(true)
    }

    private fun checkSmsCode(phone: String?, code: String?): Boolean =
        phone != null && code != null && smsCodes[phone] == code && smsCodes.remove(phone, code) &&
            System.currentTimeMillis() - (smsIssued[phone] ?: 0L) < SMS_CODE_TTL_MS

    private fun loginByPhone(call: Call): JsonElement? {
        val phone = call.params["phone"]
        if (!checkSmsCode(phone, call.params["code"])) return null
        val user = userByPhone(phone!!)
        return cookie(user, signIn(user))
    }

    /** A WeChat code from the sign-in stand-in is "wx-code-<unionid>"; an unknown unionid makes a new user. */
    private fun loginWithCode(call: Call): JsonElement? {
        val unionid = call.params["code"]?.removePrefix("wx-code-")?.takeIf { it.isNotBlank() } ?: return null
        val user = account.userByUnionid(unionid)
        val token = signIn(user)
        return JsonObject().apply {
            add("id", user["id"])
            add("nickname", user["nickname"])
            addProperty("authorization", token)
            addProperty("needChangeUserInfo", true)
        }
    }

    /** A one-tap token from the operator stand-in is "onetap-<phone>". */
    private fun loginByToken(call: Call): JsonElement? {
        val phone = call.params["token"]?.removePrefix("onetap-")?.takeIf { it.matches(Regex("1\\d{10}")) } ?: return null
        val user = userByPhone(phone)
        return cookie(user, signIn(user))
    }

    private fun bindPhone(call: Call): JsonElement? {
        val user = user(call) ?: return null
        val phone = call.params["phone"]
        if (!checkSmsCode(phone, call.params["code"])) return null
        user.addProperty("phone", phone)
        return JsonPrimitive(true)
    }

    private fun msgSetting(user: JsonObject, appid: String?): JsonObject =
        msgSettings[user["id"].asString]?.deepCopy() ?: JsonObject().apply {
            add("account", user["id"])
            addProperty("appid", appid)
            addProperty("liveStreamAlertEnable", "1")
            add("liveSubscribe", JsonArray())
        }

    private fun saveMsgSetting(user: JsonObject, json: String): JsonElement? {
        val setting = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return null
        msgSettings[user["id"].asString] = setting
        return setting
    }

    // ---------------- DoH ----------------

    private fun dns(call: Call) {
        val query = when (call.exchange.requestMethod) {
            "POST" -> call.body
            else -> Base64.getUrlDecoder().decode(call.params["dns"] ?: "")
        }
        val answer = runCatching { dnsAnswer(query) }.getOrNull()
            ?: return send(call.exchange, 400, "text/plain", "malformed DNS query".toByteArray())
        send(call.exchange, 200, "application/dns-message", answer)
    }

    /** A first-party name gets an A record 127.0.0.1; AAAA gets no record; any other name NXDOMAIN. */
    private fun dnsAnswer(query: ByteArray): ByteArray {
        var offset = 12
        val labels = mutableListOf<String>()
        while (query[offset].toInt() != 0) {
            val length = query[offset].toInt() and 0xff
            labels += String(query, offset + 1, length, Charsets.US_ASCII)
            offset += length + 1
        }
        val questionEnd = offset + 5
        val qtype = ((query[offset + 1].toInt() and 0xff) shl 8) or (query[offset + 2].toInt() and 0xff)
        val name = labels.joinToString(".").lowercase()
        val firstParty = listOf("api-host.example", "main-host.example").any { name == it || name.endsWith(".$it") }
        val answer = firstParty && qtype == 1
        val out = ByteArrayOutputStream()
        out.write(query, 0, 2)
        out.write(0x81)
        out.write(if (firstParty) 0x80 else 0x83)
        out.write(byteArrayOf(0, 1, 0, if (answer) 1 else 0, 0, 0, 0, 0))
        out.write(query, 12, questionEnd - 12)
        if (answer) {
            out.write(byteArrayOf(0xc0.toByte(), 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1))
        }
        return out.toByteArray()
    }

    // ---------------- plumbing ----------------

    private fun reply(exchange: HttpExchange, result: JsonElement?, failure: String) {
        val envelope = JsonObject().apply {
            addProperty("isok", result != null)
            addProperty("code", if (result != null) 0 else 1)
            addProperty("msg", if (result != null) "ok" else failure)
            add("dataObj", result ?: JsonNull.INSTANCE)
        }
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        val DEFAULT_DATA = File("stubs/server/backend-data.json")

        /** An SMS code is good for five minutes. */
        const val SMS_CODE_TTL_MS = 5 * 60_000L

        fun start(port: Int = 0, dataFile: File = DEFAULT_DATA): BackendStub =
            BackendStub(JsonParser.parseString(dataFile.readText()).asJsonObject).start(port)

        @JvmStatic
        fun main(args: Array<String>) {
            start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.let(::File) ?: DEFAULT_DATA)
            Thread.currentThread().join()
        }
    }
}
