package app.prompt

import android.app.Activity
import android.widget.Toast
import androidx.annotation.StringRes
import ra.IPermissionInterceptor

/** The permission prompt: tells why the permission is asked for, then lets the system prompt show. */
class PermissionRationale private constructor(@StringRes private val textRes: Int, private val text: String?) : IPermissionInterceptor {
    constructor(@StringRes textRes: Int) : this(textRes, null)
    constructor(text: String) : this(0, text)

    override fun launchPermissionRequest(activity: Activity, permissions: List<String>, request: Runnable) {
        Toast.makeText(activity, text ?: activity.getString(textRes), Toast.LENGTH_LONG).show()
        request.run()
    }
}
