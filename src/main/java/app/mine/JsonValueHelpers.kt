/*
 * Reads loosely typed Gson values without throwing, because every internal opt function forwards
 * to a private helper that turns a wrong type, a missing key or a failed conversion into null. The
 * variants that take several names try the keys in the order given and return the first that
 * converts, so earlier names take priority.
 */
package app.mine

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal fun JsonElement?.optJsonArray(): JsonArray? = asJsonArrayOrNull()

internal fun JsonElement?.optInt(): Int? = asIntOrNull()

internal fun JsonElement?.optJsonObject(): JsonObject? = asJsonObjectOrNull()

internal fun JsonObject?.optBoolean(vararg names: String): Boolean? = findBoolean(*names)

/**
 * The At variants accept any element and search only when it is a JSON object, otherwise returning
 * null.
 */
internal fun JsonElement?.optIntAt(vararg names: String): Int? = findIntAtObject(*names)

internal fun JsonObject?.optIntField(vararg names: String): Int? = findInt(*names)

internal fun JsonElement?.optJsonObjectAt(vararg names: String): JsonObject? = findJsonObject(*names)

internal fun JsonElement?.optStringAt(vararg names: String): String? = findStringAtObject(*names)

internal fun JsonObject?.optStringField(vararg names: String): String? = findString(*names)

private fun JsonElement?.asJsonArrayOrNull(): JsonArray? {
    // Only an actual array passes, so an object or primitive yields null instead of an exception.
    return this?.takeIf { it.isJsonArray }?.asJsonArray
}

private fun JsonElement?.asIntOrNull(): Int? {
    // Objects and arrays are rejected up front, and a primitive such as "abc" throws on asInt and
    // is turned into null.
    return this?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
}

private fun JsonElement?.asJsonObjectOrNull(): JsonObject? {
    return this?.takeIf { it.isJsonObject }?.asJsonObject
}

private fun JsonObject?.findBoolean(vararg names: String): Boolean? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        // A JSON null under a key throws on both conversions, so the search moves on to the next
        // name.
        runCatching { value.asBoolean }.getOrNull()?.let { return it }
        // If asBoolean fails, a value counts as true whenever asInt is nonzero.
        runCatching { value.asInt != 0 }.getOrNull()?.let { return it }
    }
    return null
}

private fun JsonElement?.findIntAtObject(vararg names: String): Int? {
    return asJsonObjectOrNull().findInt(*names)
}

private fun JsonObject?.findInt(vararg names: String): Int? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        // A string such as "3.7" fails this integer parse, and the fallback below yields 3.
        runCatching { value.asInt }.getOrNull()?.let { return it }
        // Falls back to numeric strings with a fractional part, truncated to Int
        runCatching { value.asString.toDouble().toInt() }.getOrNull()?.let { return it }
    }
    return null
}

private fun JsonElement?.findJsonObject(vararg names: String): JsonObject? {
    // A receiver that is null or no object gives null before any key is read.
    val payload = asJsonObjectOrNull() ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        // A present key whose value is no object does not end the search.
        value.asJsonObjectOrNull()?.let { return it }
    }
    return null
}

private fun JsonElement?.findStringAtObject(vararg names: String): String? {
    return asJsonObjectOrNull().findString(*names)
}

private fun JsonObject?.findString(vararg names: String): String? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        // Values that are no primitive are skipped, so later names still get a chance.
        if (!value.isJsonPrimitive) return@forEach
        // Numbers and booleans convert to their text, so 42 comes back as "42".
        runCatching { value.asString }.getOrNull()?.let { return it }
    }
    return null
}
