package com.norvovia.utils

/** Share texts ("口令") wrap a link in words: the link the server parses is the first http(s) URL in the text, else the text itself. */
object ShareTokenLinkUtils {
    private val url = Regex("""https?://[^\s，。！？“”"'<>()（）【】]+""")

    fun format(text: String): String = url.find(text)?.value ?: text.trim()
}
