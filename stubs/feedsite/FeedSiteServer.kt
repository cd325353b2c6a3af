// Stand-in for the bookmark site's feed servers, which can't be reached here: a small HTTP server on
// 127.0.0.1 that serves the files of a folder by host and path (<folder>/<host><path>) and answers
// 404 for a file it doesn't have. The app's feed URLs stay as they are: the JVM's proxy settings
// (http.proxyHost/http.proxyPort, set by useAsProxy) send them here.
package feedsite

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class FeedSiteServer(private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':') ?: ""
            val file = File(File(folder, host), exchange.requestURI.path)
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    fun useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    fun stop() = server.stop(0)
}
