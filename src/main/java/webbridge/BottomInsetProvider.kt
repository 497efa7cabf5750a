package webbridge

/** The screen that tells its web pages how far its bottom bar reaches over them, in px. */
interface BottomInsetProvider {
    fun getBottomInset(): Int
}
