/* Stand-in backend (see Backend.kt): the reports the app sends, kept per kind with their sender. */
package com.seltalia.backend

import com.google.gson.JsonObject

class Report(val kind: String, val user: User?, val body: JsonObject)

fun Backend.reportRoutes() {
    listOf("install", "installedApps", "newsTime", "adInfo", "lazyStatus", "event", "trialApp").forEach { kind ->
        route("report/$kind", open = true) { call ->
            reports.add(Report(kind, call.user, call.body))
            ok()
        }
    }
}
