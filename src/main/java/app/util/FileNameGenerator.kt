package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** File name prefixes that keep copies apart: "<prefix><yyyyMMdd_HHmmss_SSS>_". */
object FileNameGenerator {
    fun generatePrefix(prefix: String): String =
        "$prefix${SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())}_"
}
