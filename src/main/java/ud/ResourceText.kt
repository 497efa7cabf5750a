/*
 * Reads string resources, plain or formatted with args, through the app-wide context from
 * AppContextHolder.
 */
package ud

import androidx.annotation.StringRes
import appcontext.AppContextHolder

object ResourceText {
    fun getString(@StringRes id: Int): String = AppContextHolder.getContext().getString(id)

    fun getString(@StringRes id: Int, vararg args: Any): String = AppContextHolder.getContext().getString(id, *args)
}
