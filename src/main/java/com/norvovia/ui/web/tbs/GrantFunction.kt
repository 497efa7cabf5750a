/*
 * Adapts a one-argument callback so that calling it grants the given permissions on the wrapped
 * media permission request.
 */
package com.norvovia.ui.web.tbs

import app.webcache.MediaPermissionRequest

internal class GrantFunction(
    private val receiver: MediaPermissionRequest
) : Function1<Array<String?>, Unit> {

    override fun invoke(permissions: Array<String?>) {
        receiver.grant(permissions)
    }
}
