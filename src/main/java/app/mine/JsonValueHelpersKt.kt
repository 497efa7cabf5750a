package app.mine

import com.google.gson.JsonArray as i
import com.google.gson.JsonElement as l
import com.google.gson.JsonObject as o

internal fun l?.optJsonArray(): i? = asJsonArrayOrNull()

internal fun l?.optInt(): Int? = asIntOrNull()

internal fun l?.optJsonObject(): o? = asJsonObjectOrNull()

internal fun o?.optBoolean(vararg names: String): Boolean? = findBoolean(*names)

internal fun l?.optIntAt(vararg names: String): Int? = findIntAtObject(*names)

internal fun o?.optIntField(vararg names: String): Int? = findInt(*names)

internal fun l?.optJsonObjectAt(vararg names: String): o? = findJsonObject(*names)

internal fun l?.optStringAt(vararg names: String): String? = findStringAtObject(*names)

internal fun o?.optStringField(vararg names: String): String? = findString(*names)

private fun l?.asJsonArrayOrNull(): i? {
    return this?.takeIf { it.isJsonArray }?.asJsonArray
}

private fun l?.asIntOrNull(): Int? {
    return this?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
}

private fun l?.asJsonObjectOrNull(): o? {
    return this?.takeIf { it.isJsonObject }?.asJsonObject
}

/**
 * Names are tried in order. The first present key whose value converts wins, and a failed
 * conversion moves on to the next name instead of throwing.
 */
private fun o?.findBoolean(vararg names: String): Boolean? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        runCatching { value.asBoolean }.getOrNull()?.let { return it }
        // If asBoolean fails, a value counts as true whenever asInt is nonzero.
        runCatching { value.asInt != 0 }.getOrNull()?.let { return it }
    }
    return null
}

private fun l?.findIntAtObject(vararg names: String): Int? {
    return asJsonObjectOrNull().findInt(*names)
}

private fun o?.findInt(vararg names: String): Int? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        runCatching { value.asInt }.getOrNull()?.let { return it }
        // Falls back to numeric strings with a fractional part, truncated to Int
        runCatching { value.asString.toDouble().toInt() }.getOrNull()?.let { return it }
    }
    return null
}

private fun l?.findJsonObject(vararg names: String): o? {
    val payload = asJsonObjectOrNull() ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        // A present key whose value is no object does not end the search.
        value.asJsonObjectOrNull()?.let { return it }
    }
    return null
}

private fun l?.findStringAtObject(vararg names: String): String? {
    return asJsonObjectOrNull().findString(*names)
}

private fun o?.findString(vararg names: String): String? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.get(name) ?: return@forEach
        // Values that are no primitive are skipped, so later names still get a chance.
        if (!value.isJsonPrimitive) return@forEach
        runCatching { value.asString }.getOrNull()?.let { return it }
    }
    return null
}
