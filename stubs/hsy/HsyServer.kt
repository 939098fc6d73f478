// Stand-in for the HSY server (it cannot be had here), for the start command and for runs: an HTTP
// server on 127.0.0.1 that answers POST /AppApi/Update/GetVersion from hsy.properties beside it and
// serves this folder's files under /files/, honouring Range requests. Header names go out as servers
// write them (Content-Length, Content-Range), which Aria reads case-sensitively.
package hsy

import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Properties
import kotlin.concurrent.thread

class HsyServer(private val dir: File = File("stubs/hsy")) {
    private class Reply(val status: String, val type: String, val body: ByteArray, val headers: String = "")

    private val data = Properties().apply { File(dir, "hsy.properties").reader().use { load(it) } }
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    val url: String
        get() = "http://127.0.0.1:${socket.localPort}"

    fun start() = apply {
        thread(isDaemon = true) {
            while (true) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { client.use { handle(it) } }
            }
        }
    }

    fun stop() = socket.close()

    private fun handle(client: Socket) {
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val (method, target) = (input.readLine() ?: return).split(" ")
        val headers = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }
            .associate { it.substringBefore(":").lowercase() to it.substringAfter(":").trim() }
        val path = target.substringBefore("?")
        val reply = when {
            path == "/AppApi/Update/GetVersion" -> answerVersion(target.substringAfter("?", ""))
            path.startsWith("/files/") -> serveFile(File(dir, path.substringAfterLast('/')), headers["range"])
            else -> Reply("404 Not Found", "text/plain", ByteArray(0))
        }
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 ${reply.status}\r\nContent-Type: ${reply.type}\r\nContent-Length: ${reply.body.size}\r\n" +
            "${reply.headers}Connection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
        if (method != "HEAD") out.write(reply.body)
        out.flush()
    }

    /** Code 0 with the data when the asked "version" is older than the latest, else code 1. */
    private fun answerVersion(query: String): Reply {
        val asked = query.split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val latest = data.getProperty("version")
        val answer = if (isOlder(asked["version"].orEmpty(), latest)) {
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
        return Reply("200 OK", "application/json; charset=utf-8", Gson().toJson(answer).toByteArray())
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

    private fun serveFile(file: File, rangeHeader: String?): Reply {
        if (!file.isFile) return Reply("404 Not Found", "text/plain", ByteArray(0))
        val bytes = file.readBytes()
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        val range = rangeHeader?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
            ?: return Reply("200 OK", type, bytes, "Accept-Ranges: bytes\r\n")
        val start = range.groupValues[1].toInt()
        val end = minOf(range.groupValues[2].toIntOrNull() ?: bytes.size - 1, bytes.size - 1)
        if (start > end) return Reply("416 Range Not Satisfiable", type, ByteArray(0), "Content-Range: bytes */${bytes.size}\r\n")
        return Reply("206 Partial Content", type, bytes.copyOfRange(start, end + 1), "Content-Range: bytes $start-$end/${bytes.size}\r\n")
    }
}
