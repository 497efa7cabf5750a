package com.norvovia.network

import com.vellevik.lib_base.network.HostRedirect
import stubs.server.BackendStub

/** One stand-in backend per test JVM on a free port; the network layer reads its address once. */
object TestBackend {
    val stub: BackendStub by lazy {
        BackendStub.start(0).also { System.setProperty(HostRedirect.PROPERTY, it.url) }
    }
}
