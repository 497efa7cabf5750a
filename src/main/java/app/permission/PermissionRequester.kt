package app.permission

import android.app.Activity
import ra.IPermissionInterceptor
import ra.v0_2

/** Asks for runtime permissions through the permission library, with an optional rationale. */
class PermissionRequester private constructor(private val request: v0_2) {
    fun permission(permission: String) = apply { request.p(permission) }

    fun permission(permissions: Array<String>) = apply { request.s(permissions) }

    fun permissions(permissions: List<String>) = apply { request.s(permissions) }

    fun rationale(rationale: IPermissionInterceptor) = apply { request.g(rationale) }


    /** [callback] gets the permissions granted and whether that is all of them; a denial reports false. */
    fun request(callback: (permissions: List<String>, granted: Boolean) -> Unit) {
        request.t(object : ra.h {
            override fun a(permissions: List<String>, all: Boolean) = callback(permissions, all)

            override fun b(permissions: List<String>, doNotAskAgain: Boolean) = callback(permissions, false)
        })
    }

    fun request(listener: PermissionListener) = request { permissions, granted ->
        if (granted) listener.onGranted(permissions, true) else listener.onDenied(permissions, false)
    }

    companion object {
        fun with(activity: Activity) = PermissionRequester(v0_2.b0(activity))
    }
}


/** The answer to a permission request: all granted, or not. */
interface PermissionListener {
    fun onGranted(permissions: List<String>, allGranted: Boolean)
    fun onDenied(permissions: List<String>, allGranted: Boolean)
}
