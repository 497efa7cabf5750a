package app.mine

import b9.i
import b9.l
import b9.o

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
    return this?.takeIf { it.r() }?.j()
}

private fun l?.asIntOrNull(): Int? {
    return this?.takeIf { it.v() }?.let { runCatching { it.i() }.getOrNull() }
}

private fun l?.asJsonObjectOrNull(): o? {
    return this?.takeIf { it.u() }?.l()
}

/**
 * Names are tried in order. The first present key whose value converts wins, and a failed
 * conversion moves on to the next name instead of throwing.
 */
private fun o?.findBoolean(vararg names: String): Boolean? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.E(name) ?: return@forEach
        runCatching { value.d() }.getOrNull()?.let { return it }
        // If d() fails, a value counts as true whenever i() is nonzero.
        runCatching { value.i() != 0 }.getOrNull()?.let { return it }
    }
    return null
}

private fun l?.findIntAtObject(vararg names: String): Int? {
    return asJsonObjectOrNull().findInt(*names)
}

private fun o?.findInt(vararg names: String): Int? {
    val payload = this ?: return null
    names.forEach { name ->
        val value = payload.E(name) ?: return@forEach
        runCatching { value.i() }.getOrNull()?.let { return it }
        // Falls back to numeric strings with a fractional part, truncated to Int
        runCatching { value.q().toDouble().toInt() }.getOrNull()?.let { return it }
    }
    return null
}

private fun l?.findJsonObject(vararg names: String): o? {
    val payload = asJsonObjectOrNull() ?: return null
    names.forEach { name ->
        val value = payload.E(name) ?: return@forEach
        // A present key whose value fails u() does not end the search.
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
        val value = payload.E(name) ?: return@forEach
        // Values failing v() are skipped, so later names still get a chance.
        if (!value.v()) return@forEach
        runCatching { value.q() }.getOrNull()?.let { return it }
    }
    return null
}
