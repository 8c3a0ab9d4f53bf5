/* Stand-in backend (see Backend.kt): download trials (CPD), their tracking links, and the APK files they download. */
package com.seltalia.backend

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

const val CPD_SECONDS = 30
const val CPD_COIN = 300

/** The apps offered as daily picks: package, title, description. */
internal val cpdApps = listOf(
    Triple("com.joypark.cpd.farm", "开心农场", "种菜收菜领金币"),
    Triple("com.joypark.cpd.chess", "欢乐象棋", "下一盘棋领金币")
)

private val trackEvents = listOf("clikc", "download_start", "download_finish", "install_start", "install_finish", "activation", "show")

fun Backend.cpdRoutes() {
    route("cpd/info") { ok(mapOf("needSeconds" to CPD_SECONDS, "coinSyd" to CPD_COIN, "CPD_SYD" to 1, "CPD" to 0)) }
    route("cpd/materials") {
        ok(mapOf("materials" to cpdApps.map { (pkg, title, description) ->
            mapOf("app_apk_name" to pkg, "app_url" to "${baseUrl}apk/$pkg.apk", "title" to title,
                "description" to description, "icons" to "",
                "tracker" to trackEvents.associateWith { listOf("${baseUrl}cpd/track?event=$it&pkg=$pkg") })
        }))
    }
    route("cpd/history") { call ->
        ok(mapOf("needSeconds" to CPD_SECONDS, "list" to call.user!!.cpdHistory().map { (pkg, title, _) ->
            mapOf("icon" to "", "name" to title, "coin" to CPD_COIN, "pkg" to pkg, "aid" to "cpd_$pkg")
        }))
    }
}

/** The user's trial history: the offered apps installed and not yet paid. */
private fun User.cpdHistory() = cpdApps.filter { carriers["CPD:${it.first}"] != null && "CPD:${it.first}" !in trialsPaid }

/**
 * The coins of the trial a claim names (its aid "cpd_<package>", or its package), once, while the app is in the
 * user's history (the app's own usage check gates the claim); null when there is nothing to pay.
 */
internal fun User.takeCpdTrial(id: String): Int? {
    val pkg = id.removePrefix("cpd_")
    return if (cpdHistory().any { it.first == pkg } && trialsPaid.add("CPD:$pkg")) CPD_COIN else null
}

/**
 * A tracking link hit (event and package in the query): an installed trial app joins the user's history, which makes
 * its reward claimable; its activation is sent once the app's usage check passed.
 */
internal fun Backend.serveTrack(exchange: HttpExchange) = exchange.use {
    val query = it.queryParams()
    val user = userByToken(it.requestHeaders.getFirst("token"))
    val state = mapOf("install_finish" to "installed", "activation" to "activated")[query["event"]]
    if (user != null && state != null) user.carriers["CPD:${query["pkg"]}"] = state
    it.sendResponseHeaders(204, -1)
}

/** The APK its path names (apk/<package>.apk): a zip holding a manifest entry, as an APK is. */
internal fun serveApk(exchange: HttpExchange) = exchange.use {
    val bytes = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            // The manifest entry holds the request path as plain text and the archive is unsigned,
            // so Android's package installer will not install the file. It works only as a
            // download.
            zip.write(it.requestURI.path.toByteArray())
            zip.closeEntry()
        }
    }.toByteArray()
    it.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
    it.sendResponseHeaders(200, bytes.size.toLong())
    it.responseBody.write(bytes)
}
