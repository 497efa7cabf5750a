package app.media

/** Tells video and image MIME types apart. */
object MediaTypeChecker {
    fun isVideo(mimeType: String?): Boolean = mimeType?.startsWith("video/") == true

    fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true
}
