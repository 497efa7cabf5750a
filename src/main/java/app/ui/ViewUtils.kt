package app.ui

import android.view.View

/** Shows or hides a view; the loading overlay of a dialog or page. */
object ViewUtils {
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    fun setVisible(view: View?, visible: Boolean = true) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showLoading(view: View?) = show(view)

    fun hideLoading(view: View?) = hide(view)
}
