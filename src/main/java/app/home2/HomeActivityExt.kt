/*
 * Returns the first tab whose tag equals the given tag, or null when none matches.
 */
package app.home2

internal fun List<TabConfig>.findTabByTag(tag: String): TabConfig? {
    return firstOrNull { tab ->
        tab.tag == tag
    }
}
