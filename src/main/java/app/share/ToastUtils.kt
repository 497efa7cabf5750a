/*
 * Posts each toast to a Handler on the main looper, so any thread may call it; the toast is built
 * with the application context.
 */
package app.share

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import appcontext.AppContextHolder

/** Short toasts on the main thread; blank messages are not shown. */
object ToastUtils {
    private val main = Handler(Looper.getMainLooper())

    @JvmOverloads
    fun show(msg: String?, long: Boolean = false, gravity: Int = Gravity.NO_GRAVITY) {
        if (msg.isNullOrBlank()) return
        main.post {
            val toast = Toast.makeText(AppContextHolder.getContext(), msg, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            if (gravity != Gravity.NO_GRAVITY) toast.setGravity(gravity, 0, 0)
            toast.show()
        }
    }

    /**
     * Every alias shows a short toast except showLong; showSuccess, showWarning and showError look
     * the same.
     */
    fun showShort(msg: String?) = show(msg)
    fun showLong(msg: String?) = show(msg, true)
    fun showToast(msg: String?) = show(msg)
    fun showMsg(msg: String?) = show(msg)
    fun showMessage(msg: String?) = show(msg)
    fun showSuccess(msg: String?) = show(msg)
    fun showWarning(msg: String?) = show(msg)
    fun showError(msg: String?) = show(msg)
}
