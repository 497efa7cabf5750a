/*
 * Builds two Gson instances whose number deserializers return null instead of throwing when a
 * value is not a JSON primitive or fails to convert. Only the fuller instance is exposed. It hands
 * ContentBean objects to the basic instance, which has only Int and Long adapters, so a
 * ContentBean is parsed without re-entering its own adapter.
 */
package app.mine

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.norvovia.bean.ContentBean

/** 数字字段解析失败时返回 null 的 Gson 实例。 */
object JsonAdapters {
    /**
     * Has no ContentBean adapter, which makes it the target that readContent uses.
     */
    private val basicAdapter = GsonBuilder()
        .registerTypeAdapter(Int::class.javaPrimitiveType!!, JsonDeserializer<Int?> { json, _, _ -> json.readPrimitiveInt() })
        .registerTypeAdapter(Long::class.javaPrimitiveType!!, JsonDeserializer<Long?> { json, _, _ -> json.readPrimitiveLong() })
        .create()
    /**
     * Covers Int, Long, Float, Double, Number and ContentBean. A ContentBean given as anything but
     * a JSON object becomes null.
     */
    private val fullAdapter = GsonBuilder()
        .registerTypeAdapter(Int::class.javaPrimitiveType!!, JsonDeserializer<Int?> { json, _, _ -> json.readInteger() })
        .registerTypeAdapter(Long::class.javaPrimitiveType!!, JsonDeserializer<Long?> { json, _, _ -> json.readLong() })
        .registerTypeAdapter(Float::class.javaPrimitiveType!!, JsonDeserializer<Float?> { json, _, _ -> json.readFloat() })
        .registerTypeAdapter(Double::class.javaPrimitiveType!!, JsonDeserializer<Double?> { json, _, _ -> json.readDouble() })
        .registerTypeAdapter(Number::class.java, JsonDeserializer<Number?> { json, _, _ -> json.readNumber() })
        .registerTypeAdapter(ContentBean::class.java, JsonDeserializer<ContentBean?> { json, _, _ -> json.readContent() })
        .create()

    private fun JsonElement.readInteger(): Int? = try {
        // A JSON number 3.7 is truncated to 3 by asInt. The string "3.7" fails integer parsing and
        // yields null.
        if (isJsonPrimitive) asInt else null
    } catch (_: Exception) {
        null
    }

    private fun JsonElement.readLong(): Long? = try {
        if (isJsonPrimitive) asLong else null
    } catch (_: Exception) {
        null
    }

    private fun JsonElement.readFloat(): Float? = try {
        if (isJsonPrimitive) asFloat else null
    } catch (_: Exception) {
        null
    }

    private fun JsonElement.readDouble(): Double? = try {
        if (isJsonPrimitive) asDouble else null
    } catch (_: Exception) {
        null
    }

    private fun JsonElement.readNumber(): Number? = try {
        // Any numeric primitive becomes a Double, so a Number field holding 3 receives 3.0.
        if (isJsonPrimitive) asDouble else null
    } catch (_: Exception) {
        null
    }

    private fun JsonElement.readPrimitiveInt(): Int? = try {
        if (isJsonPrimitive) asInt else null
    } catch (_: Exception) {
        null
    }

    private fun JsonElement.readPrimitiveLong(): Long? = try {
        if (isJsonPrimitive) asLong else null
    } catch (_: Exception) {
        null
    }

    // 用不含 ContentBean 适配器的实例解析，避免递归
    private fun JsonElement.readContent(): ContentBean? = if (isJsonObject) basicAdapter.fromJson(this, ContentBean::class.java) else null

    /**
     * JvmStatic lets Java callers use JsonAdapters.getFullAdapter() without going through
     * INSTANCE.
     */
    @JvmStatic
    fun getFullAdapter(): Gson = fullAdapter
}
