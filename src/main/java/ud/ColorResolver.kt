/*
 * Reads a color resource through the app-wide context from AppContextHolder.
 */
package ud

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import appcontext.AppContextHolder

object ColorResolver {
    fun resolve(@ColorRes id: Int): Int = ContextCompat.getColor(AppContextHolder.getContext(), id)
}
