/*
 * Adapts a zero-argument callback so that calling it denies the wrapped media permission request.
 */
package com.norvovia.ui.web.tbs

import app.webcache.MediaPermissionRequest

internal class DenyFunction(
    private val receiver: MediaPermissionRequest
) : Function0<Unit> {

    override fun invoke() {
        receiver.deny()
    }
}
