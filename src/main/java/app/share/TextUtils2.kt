package app.share

object TextUtils2 {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
