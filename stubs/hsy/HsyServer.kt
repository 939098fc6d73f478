// Stand-in for the HSY server (it cannot be had here), for the start command and for runs: an HTTP
// server on 127.0.0.1 that answers POST /AppApi/Update/GetVersion from hsy.properties beside it and
// serves this folder's files under /files/, honouring Range requests.
package hsy

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Properties

class HsyServer(private val dir: File = File("stubs/hsy")) {
    private val data = Properties().apply { File(dir, "hsy.properties").reader().use { load(it) } }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/AppApi/Update/GetVersion") { answerVersion(it) }
        server.createContext("/files/") { serveFile(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Code 0 with the data when the asked "version" is older than the latest, else code 1. */
    private fun answerVersion(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val latest = data.getProperty("version")
        val answer = if (isOlder(query["version"].orEmpty(), latest)) {
            val files = "$url/files/"
            mapOf(
                "code" to 0, "message" to data.getProperty("message"), "data" to mapOf(
                    "forceUpdate" to data.getProperty("forceUpdate").toInt(),
                    "downUrl" to data.getProperty("downUrl"),
                    "loadingFontColor" to data.getProperty("loadingFontColor"),
                    "adImgVer" to data.getProperty("adImgVer"),
                    "adImgUrls" to mapOf(
                        "startupImg" to files + data.getProperty("startupImg"),
                        "adImgList" to data.getProperty("adImgList").split(",").map { files + it }
                    )
                )
            )
        } else {
            mapOf("code" to 1, "message" to data.getProperty("upToDate") + " " + latest)
        }
        send(exchange, 200, Gson().toJson(answer).toByteArray(), "application/json; charset=utf-8")
    }

    private fun isOlder(version: String, latest: String): Boolean {
        val asked = version.split(".").map { it.toIntOrNull() ?: 0 }
        val newest = latest.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(asked.size, newest.size)) {
            val a = asked.getOrElse(i) { 0 }
            val n = newest.getOrElse(i) { 0 }
            if (a != n) return a < n
        }
        return false
    }

    private fun serveFile(exchange: HttpExchange) {
        val file = File(dir, exchange.requestURI.path.substringAfterLast('/'))
        if (!file.isFile) return send(exchange, 404, ByteArray(0), "text/plain")
        val bytes = file.readBytes()
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
            ?: return send(exchange, 200, bytes, type)
        val start = range.groupValues[1].toInt()
        val end = minOf(range.groupValues[2].toIntOrNull() ?: bytes.size - 1, bytes.size - 1)
        if (start > end) return send(exchange, 416, ByteArray(0), type)
        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
        send(exchange, 206, bytes.copyOfRange(start, end + 1), type)
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
