// Stand-in for the app's back end: a small HTTPS server on this machine (JDK HttpsServer, TLS 1.2/1.3)
// that keeps in memory what the app sends and answers from it and from plain sample data.
// This file: the server, the request/response wrapper, routing and token checks, JSON helpers.
package stubs.server

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.beust.klaxon.Render
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer(val port: Int = 8443) {
    val baseUrl = "https://localhost:$port"
    val state = State(baseUrl)
    private val router = Router(state)
    private var server: HttpsServer? = null
    private var executor: ExecutorService? = null

    init {
        router.startAuthRoutes()
        router.settingsRoutes()
        router.cardRoutes()
        router.socialRoutes()
        router.chatRoutes()
        router.trackerRoutes()
        router.mediaRoutes()
    }

    fun start() {
        if (server != null) return
        val keyStore = KeyStore.getInstance("PKCS12")
        val stream = StubServer::class.java.getResourceAsStream("/stub-server.p12")
            ?: error("stub-server.p12 is not on the class path (it is made by the stubs/server build)")
        stream.use { keyStore.load(it, PASSWORD) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore, PASSWORD)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)

        val s = HttpsServer.create(InetSocketAddress("localhost", port), 0)
        s.httpsConfigurator = object : HttpsConfigurator(ssl) {
            override fun configure(params: HttpsParameters) {
                val p = ssl.defaultSSLParameters
                p.protocols = arrayOf("TLSv1.3", "TLSv1.2")
                params.setSSLParameters(p)
            }
        }
        s.createContext("/") { router.handle(Call(it)) }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = executor
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    companion object {
        private val PASSWORD = "changeit".toCharArray()
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 8443)
    server.start()
    println(server.baseUrl)
    Thread.currentThread().join()
}

/** One request and its answer. `path` is the path without the API prefix (/api/v2/, /api/, /2013-01/). */
class Call(private val ex: HttpExchange) {
    val method: String = ex.requestMethod.uppercase()
    val rawPath: String = ex.requestURI.rawPath
    val prefix: String
    val path: String
    val query: Map<String, String>
    val body: ByteArray = ex.requestBody.readBytes()
    val text: String get() = String(body, Charsets.UTF_8)
    val params = mutableMapOf<String, String>()
    var user: User? = null
    var status = 0
        private set

    init {
        // Decoded path with empty and blank segments dropped: "//" and a trailing "%20" or "/" vanish.
        val clean = "/" + ex.requestURI.path.split("/").map { it.trim() }.filter { it.isNotEmpty() }.joinToString("/")
        prefix = listOf("/api/v2/", "/api/", "/2013-01/").firstOrNull { "$clean/".startsWith(it) } ?: "/"
        path = "$clean/".removePrefix(prefix).trimEnd('/')
        query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("=")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun long(name: String): Long = params[name]?.toLongOrNull() ?: throw BadRequest("not a number: ${params[name]}")
    fun param(name: String): String = params[name] ?: ""

    /** The body parsed as JSON (object, array, string, number or boolean), or null. */
    fun json(): Any? = parseJson(text)
    fun obj(): JsonObject = json() as? JsonObject ?: JsonObject()

    fun send(code: Int, type: String?, bytes: ByteArray, headers: Map<String, String> = emptyMap()) {
        status = code
        if (type != null) ex.responseHeaders.add("Content-Type", type)
        headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (code == 204 || method == "HEAD") {
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
        ex.close()
    }

    fun reply(value: Any?, code: Int = 200) = send(code, JSON_TYPE, toJson(value).toByteArray())
    fun text(s: String, code: Int = 200, type: String = "text/plain; charset=utf-8") = send(code, type, s.toByteArray())
    fun html(s: String) = text(s, 200, "text/html; charset=utf-8")
    fun ok() = send(200, null, ByteArray(0))
    fun noContent() = send(204, null, ByteArray(0))
    fun error(code: Int, message: String) = reply(obj("Message" to message, "StatusCode" to code), code)
    fun closeQuietly() = ex.close()

    companion object {
        const val JSON_TYPE = "application/json; charset=utf-8"
    }
}

class BadRequest(message: String) : Exception(message)
class NotFound(message: String) : Exception(message)

class Route(val method: String, val segments: List<String>, val auth: Boolean, val handler: (Call) -> Unit)

/**
 * Routes match `Call.path` segment by segment, ignoring case: "{name}" takes one segment, "**" the rest.
 * Routes with auth need "Authorization: Bearer <token>": none gives 401, a token this server did not
 * issue or has marked expired gives 511.
 */
class Router(val state: State) {
    private val routes = mutableListOf<Route>()

    fun get(pattern: String, auth: Boolean = true, handler: (Call) -> Unit) = add("GET", pattern, auth, handler)
    fun post(pattern: String, auth: Boolean = true, handler: (Call) -> Unit) = add("POST", pattern, auth, handler)
    fun put(pattern: String, auth: Boolean = true, handler: (Call) -> Unit) = add("PUT", pattern, auth, handler)
    fun delete(pattern: String, auth: Boolean = true, handler: (Call) -> Unit) = add("DELETE", pattern, auth, handler)
    fun any(pattern: String, auth: Boolean = true, handler: (Call) -> Unit) = add("*", pattern, auth, handler)

    private fun add(method: String, pattern: String, auth: Boolean, handler: (Call) -> Unit) {
        routes.add(Route(method, pattern.split("/").filter { it.isNotEmpty() }, auth, handler))
    }

    private fun match(route: Route, segments: List<String>, params: MutableMap<String, String>): Boolean {
        params.clear()
        for ((i, s) in route.segments.withIndex()) {
            if (s == "**") {
                params["rest"] = segments.drop(i).joinToString("/")
                return true
            }
            val seg = segments.getOrNull(i) ?: return false
            if (s.startsWith("{")) params[s.trim('{', '}')] = seg
            else if (!s.equals(seg, ignoreCase = true)) return false
        }
        return segments.size == route.segments.size
    }

    fun handle(call: Call) {
        state.lastActivity = System.nanoTime()
        synchronized(state) {
            try {
                dispatch(call)
            } catch (e: BadRequest) {
                call.error(400, e.message ?: "Bad request")
            } catch (e: NotFound) {
                call.error(404, e.message ?: "Not found")
            } catch (e: Exception) {
                e.printStackTrace()
                if (call.status == 0) call.error(500, e.toString()) else call.closeQuietly()
            }
            state.record(call)
        }
        state.lastActivity = System.nanoTime()
        println("${call.method} ${call.rawPath} ${call.status}")
    }

    private fun dispatch(call: Call) {
        val segments = call.path.split("/").filter { it.isNotEmpty() }
        val found = routes.filter { match(it, segments, call.params) }
        val route = found.firstOrNull { it.method == call.method || it.method == "*" }
        when {
            found.isEmpty() -> call.error(404, "No such resource: ${call.rawPath}")
            route == null -> call.error(405, "Method ${call.method} not allowed")
            else -> {
                match(route, segments, call.params)
                if (!route.auth || authorize(call)) route.handler(call)
            }
        }
        if (call.status == 0) call.ok()
    }

    private fun authorize(call: Call): Boolean {
        val token = call.header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        if (token.isNullOrEmpty()) {
            call.error(401, "Authorization required")
            return false
        }
        val user = state.userForToken(token)
        if (user == null) {
            call.error(511, "Token expired or unknown")
            return false
        }
        call.user = user
        return true
    }
}

// JSON helpers (Klaxon types; the server never touches org.json)

fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(linkedMapOf(*pairs))
fun arr(vararg items: Any?) = JsonArray(items.toMutableList())
fun <T> arrOf(items: List<T>) = JsonArray(items.toMutableList())

fun toJson(value: Any?): String = StringBuilder().also { Render.renderValue(value, it, false, false, 0) }.toString()

fun parseJson(text: String): Any? {
    val t = text.trim()
    if (t.isEmpty()) return null
    return try {
        Parser.default().parse(StringBuilder(t))
    } catch (e: Exception) {
        t
    }
}

/** Deep copy of parsed JSON, so stored data and answers do not share maps. */
@Suppress("UNCHECKED_CAST")
fun copyJson(value: Any?): Any? = when (value) {
    is JsonObject -> JsonObject(LinkedHashMap(value.map.mapValues { copyJson(it.value) }))
    is List<*> -> JsonArray(value.map { copyJson(it) }.toMutableList())
    else -> value
}

fun JsonObject.copy(): JsonObject = copyJson(this) as JsonObject

fun asLong(v: Any?): Long? = when (v) {
    is Number -> v.toLong()
    is String -> v.trim().trim('"').toLongOrNull()
    else -> null
}

fun asBool(v: Any?): Boolean? = when (v) {
    is Boolean -> v
    is String -> v.trim().trim('"').lowercase().toBooleanStrictOrNull()
    else -> null
}

/** A part of a multipart/form-data body. */
class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

fun Call.parts(): List<Part> {
    val type = header("Content-Type") ?: return emptyList()
    val boundary = type.split(";").map { it.trim() }.firstOrNull { it.startsWith("boundary=") }
        ?.substringAfter("=")?.trim('"') ?: return emptyList()
    val delimiter = "--$boundary".toByteArray()
    val result = mutableListOf<Part>()
    var start = indexOf(body, delimiter, 0)
    while (start >= 0) {
        val partStart = start + delimiter.size
        if (body.size >= partStart + 2 && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
        val end = indexOf(body, delimiter, partStart)
        if (end < 0) break
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), partStart)
        if (headerEnd in 0 until end) {
            val headers = String(body, partStart, headerEnd - partStart, Charsets.UTF_8).lines()
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val partType = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
            val dataEnd = if (end >= 2 && body[end - 2] == '\r'.code.toByte()) end - 2 else end
            result.add(Part(name, fileName, partType, body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, dataEnd))))
        }
        start = end
    }
    return result
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}
