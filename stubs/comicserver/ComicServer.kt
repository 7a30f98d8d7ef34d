/*
 * Stand-in for the comic server the app talks to (not part of this app, not reachable here): a small
 * HTTP server on the JDK's HttpServer, listening on loopback, that serves a library file.
 *
 * The library is a JSON array of series with BookItemBean's fields plus "views" (a number) and
 * "updated" (a yyyy-MM-dd date). It answers:
 *   GET /api/v1/series?kind=all|recommend|hot|new&page=P&size=N   one page of that kind, a JSON array
 *   GET /api/v1/series/{id}/thumbnail                             a placeholder PNG, 404 for an unknown id
 * all: as stored; recommend: the hot ones; hot: most viewed first; new: latest update first.
 */
package comicserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

class ComicServer(library: File, port: Int = 0) {

    private val series: List<JsonObject> =
        JsonParser.parseString(library.readText()).asJsonArray.map { it.asJsonObject }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/v1/series") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/v1/series").trimEnd('/')
        val thumbnail = Regex("^/([^/]+)/thumbnail$").find(path)
        when {
            exchange.requestMethod != "GET" -> send(exchange, 405, "text/plain", "GET only".toByteArray())
            path.isEmpty() -> list(exchange)
            thumbnail != null -> thumbnail(exchange, thumbnail.groupValues[1])
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun list(exchange: HttpExchange) {
        val query = exchange.requestURI.query.orEmpty().split("&")
            .map { it.split("=", limit = 2) }
            .filter { it.size == 2 }
            .associate { it[0] to it[1] }
        val page = query["page"]?.toIntOrNull() ?: 0
        val size = query["size"]?.toIntOrNull() ?: 20
        val kind = when (query["kind"] ?: "all") {
            "all" -> series
            "recommend" -> series.filter { it["hot"]?.asBoolean == true }
            "hot" -> series.sortedByDescending { it["views"]?.asLong ?: 0L }
            "new" -> series.sortedByDescending { it["updated"]?.asString.orEmpty() }
            else -> return send(exchange, 400, "text/plain", "unknown kind".toByteArray())
        }
        val body = JsonArray()
        kind.drop(page * size).take(size).forEach { body.add(it) }
        send(exchange, 200, "application/json; charset=utf-8", body.toString().toByteArray())
    }

    private fun thumbnail(exchange: HttpExchange, id: String) {
        if (series.none { it["id"]?.asString == id }) {
            return send(exchange, 404, "text/plain", "unknown series".toByteArray())
        }
        // A solid placeholder whose colour comes from the id, so covers tell series apart.
        val image = BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB)
        val colour = (id.hashCode() * 0x45D9F3B and 0x7F7F7F) or 0x404040
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, colour)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        send(exchange, 200, "image/png", png)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
