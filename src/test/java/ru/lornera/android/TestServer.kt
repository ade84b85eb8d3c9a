package ru.lornera.android

import stubserver.StubServer

/**
 * The REST server's stand-in (stubs/server) in this process: started once per class loader (a
 * Robolectric sandbox loads its own copy), and the app's API and media settings pointed at it on
 * every call. Returns its base URL.
 */
object TestServer {
    fun start(): String {
        val url = StubServer.start()
        System.setProperty("lornera.api.url", url)
        System.setProperty("lornera.media.url", url.removeSuffix("/"))
        return url
    }
}
