// Stand-in for DNS in the test/start JVM: sends the app's backend hosts (https or http) to the stub server on
// 127.0.0.1, so the app's URLs stay as they are in A1RequestStrings. Other hosts keep the JDK's own handlers.
package fenvero.net.patronnew.stubserver

import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object StubHosts {
    private val hosts = setOf("mobileapi.ticketco.example", "mobileapi.ticketco-test.example")

    /** Points the hosts at 127.0.0.1:[port]; the handler factory is set once per JVM, a later call only moves the port. */
    @JvmStatic
    fun install(port: Int) {
        System.setProperty("stubserver.port", port.toString())
        if (System.getProperty("stubserver.hosts") != null) return
        // URLs made before the factory keep the JDK's handlers; a URL resolved against one inherits its handler.
        val http = URL("http://localhost/")
        val defaults = mapOf("http" to http, "https" to URL("https://localhost/"))
        URL.setURLStreamHandlerFactory { protocol ->
            defaults[protocol]?.let { base ->
                object : URLStreamHandler() {
                    fun target(u: URL) = if (u.host !in hosts) URL(base, u.toExternalForm())
                        else URL(http, "http://127.0.0.1:${System.getProperty("stubserver.port")}${u.file}")

                    override fun getDefaultPort() = base.defaultPort
                    override fun openConnection(u: URL): URLConnection = target(u).openConnection()
                    override fun openConnection(u: URL, p: Proxy): URLConnection = target(u).openConnection(p)
                }
            }
        }
        System.setProperty("stubserver.hosts", "installed")
    }
}
