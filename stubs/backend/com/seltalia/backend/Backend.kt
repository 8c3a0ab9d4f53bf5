/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps users, balances, task states and records in memory and
 * computes every reply from the requests. Routes live per area in the *Routes.kt files beside
 * this one; each area registers them in init below. Start: see the README (Stand-ins).
 */
package com.seltalia.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

/** One request as a route sees it: the JSON body, and the user its token header names (if any). */
class Call(val backend: Backend, val body: JsonObject, val user: User?) {
    fun string(key: String): String = body.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    fun int(key: String): Int = string(key).toIntOrNull() ?: 0
}

/** A reply: the BaseResponse envelope the app reads. */
class Reply(val status: Int, val message: String, val data: Any? = null)

fun ok(data: Any? = null) = Reply(200, "success", data)
fun fail(status: Int, message: String) = Reply(status, message)

class Backend(port: Int = 0) {
    val gson = Gson()
    val users = mutableListOf<User>()

    /** The SMS code last sent per mobile, as the gateway delivered it. */
    val smsCodes = HashMap<String, String>()
    val reports = mutableListOf<Report>()
    private val routes = HashMap<String, (Call) -> Reply>()
    /**
     * Bound to the loopback address, so only connections from the same machine are accepted. An
     * emulator reaches it through its host alias, and a phone only through port forwarding.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        accountRoutes()
        taskRoutes()
        homeRoutes()
        withdrawRoutes()
        profileRoutes()
        recordRoutes()
        rewardRoutes()
        reportRoutes()
        newsRoutes()
        cpdRoutes()
        server.createContext("/cpd/track") { exchange -> serveTrack(exchange) }
        server.createContext("/hang/tcard.html") { exchange -> serveScratchCard(exchange) }
        server.createContext("/hang/gcard.html") { exchange -> serveGameCard(exchange) }
        server.createContext("/agreement/") { exchange -> serveAgreement(exchange) }
        server.createContext("/apk/") { exchange -> serveApk(exchange) }
        server.createContext("/") { exchange -> serve(exchange) }
    }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Registers a handler for a path (without the leading slash). A route that needs no login passes open = true. */
    fun route(path: String, open: Boolean = false, handler: (Call) -> Reply) {
        routes[path] = { call -> if (open || call.user != null) handler(call) else fail(401, "请先登录") }
    }

    fun start(): Backend = apply { server.start() }

    fun stop() = server.stop(0)

    fun userByToken(token: String?): User? = users.firstOrNull { it.token == token }

    fun newUser(): User = User(100000 + users.size + 1, UUID.randomUUID().toString()).also { users.add(it) }

    @Synchronized
    private fun serve(exchange: HttpExchange) {
        exchange.use {
            val handler = routes[it.requestURI.path.trimStart('/')]
            val text = it.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
            if (handler == null) {
                it.sendResponseHeaders(404, -1)
                return
            }
            val reply = handler(Call(this, body, userByToken(it.requestHeaders.getFirst("token"))))
            val bytes = gson.toJson(mapOf("status" to reply.status, "message" to reply.message, "data" to reply.data))
                .toByteArray()
            it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            it.sendResponseHeaders(200, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }
}

/** The request's query parameters (the pages and links the app loads carry them). */
fun HttpExchange.queryParams(): Map<String, String> =
    requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }

/** Answers with the HTML page [page]. */
fun HttpExchange.sendHtml(page: String) {
    val bytes = page.toByteArray()
    responseHeaders.add("Content-Type", "text/html; charset=utf-8")
    sendResponseHeaders(200, bytes.size.toLong())
    responseBody.write(bytes)
}

/** Starts the stand-in on the port given (8080 by default), where the app's api_base_url points. */
fun main(args: Array<String>) {
    val backend = Backend(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Backend stand-in listening on ${backend.baseUrl}")
}
