package ud

import androidx.annotation.StringRes
import appcontext.AppContextHolder

object ResourceText {
    fun getString(@StringRes id: Int): String = AppContextHolder.getContext().getString(id)
}
