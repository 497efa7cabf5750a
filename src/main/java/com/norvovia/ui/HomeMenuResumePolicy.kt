/*
 * Rebuilds the selected menu after a long enough background stay, returning a list with that entry
 * replaced, matched by identity, or null when nothing applies.
 */
package com.norvovia.ui

internal object HomeMenuResumePolicy {
    data class Recovery<T>(
        val menus: List<T>,
        val selected: T,
    )

    fun <T : Any> createRecovery(
        menus: List<T>,
        current: T,
        backgroundElapsedMs: Long,
        previousHidden: Boolean,
        currentlyHidden: Boolean,
        recreate: (T) -> T,
    ): Recovery<T>? {
        /**
         * Example: 45_000 ms away while previously visible proceeds; under 30 seconds, or hidden
         * both before and now, returns null.
         */
        if (backgroundElapsedMs < 30_000L || previousHidden && currentlyHidden) {
            return null
        }
        val index = menus.indexOfFirst { it === current }
        if (index < 0) return null
        val reloaded = recreate(menus[index])
        val replaced = menus.toMutableList().also { it[index] = reloaded }
        return Recovery(menus = replaced, selected = reloaded)
    }
}
