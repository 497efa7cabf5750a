/*
 * One shared Gson instance, reachable through a property and two getters.
 */
package app.share

import com.google.gson.Gson

object JsonUtils {
    @get:JvmName("gsonInstance")
    val gson: Gson = Gson()

    fun gson(): Gson = gson

    fun getGson(): Gson = gson

    fun toJson(value: Any?): String = gson.toJson(value)
}
