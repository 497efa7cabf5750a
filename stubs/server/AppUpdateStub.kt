/*
 * The stand-in backend's version check and APK download: the latest release is kept in
 * memory (seeded from backend-data.json's "appUpdate", changed by tests with publish), the check
 * answers from the version code the app sends, and the APK it names is served from /download.
 */
package stubs.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object AppUpdateStub {
    data class Release(val versionCode: Int, val version: String, val renewContent: String, val forced: Boolean)

    @Volatile
    var latest: Release? = null
        private set

    fun publish(release: Release?) {
        latest = release
    }

    fun seed(data: JsonObject) {
        if (latest != null) return
        val appUpdate = data.getAsJsonObject("appUpdate") ?: return
        latest = Release(appUpdate["versionCode"].asInt, appUpdate["version"].asString, appUpdate["renewContent"].asString, appUpdate["forced"].asBoolean)
    }

    /** An APK-shaped zip large enough that a download reports several progress steps. */
    fun apk(release: Release): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest versionName=\"${release.version}\"/>".toByteArray())
            zip.putNextEntry(ZipEntry("classes.dex"))
            zip.write(ByteArray(256 * 1024) { (it * 31 + release.versionCode).toByte() })
        }
    }.toByteArray()

    /** Answers the version check and the APK; false when the path is not one of them. */
    fun serve(data: JsonObject, exchange: HttpExchange, path: String, params: Map<String, String>): Boolean {
        seed(data)
        val release = latest
        when {
            path == "/api/checkAppVersion" -> {
                val current = params["versionCode"]?.toIntOrNull() ?: 0
                val entity = JsonObject().apply {
                    val newer = release != null && release.versionCode > current
                    addProperty("upgradeStatus", if (!newer) 0 else if (release!!.forced) 2 else 1)
                    if (newer) add("detail", JsonObject().apply {
                        addProperty("versionCode", release!!.versionCode)
                        addProperty("version", release.version)
                        addProperty("renewContent", release.renewContent)
                        addProperty("renewAddress", "https://api-host.example/download/app-${release.version}.apk")
                    })
                }
                val body = JsonObject().apply {
                    addProperty("isok", true); addProperty("code", 0); addProperty("msg", "ok"); add("dataObj", entity)
                }.toString().toByteArray()
                send(exchange, 200, "application/json; charset=utf-8", body)
            }
            path.startsWith("/download/app-") && path.endsWith(".apk") -> {
                if (release == null || path != "/download/app-${release.version}.apk") send(exchange, 404, "text/plain", "no such apk".toByteArray())
                else send(exchange, 200, "application/vnd.android.package-archive", apk(release))
            }
            else -> return false
        }
        return true
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
