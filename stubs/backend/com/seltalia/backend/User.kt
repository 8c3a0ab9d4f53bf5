/* Stand-in backend (see Backend.kt): one user's state, kept in memory. */
package com.seltalia.backend

class User(val id: Int, val token: String) {
    var device: String? = null
    var mobile: String? = null
    var openid: String? = null
    var nickname: String? = null
    var coin = 0
    var diamonds = 0
    var cash = 0.0
    val deviceInfo = HashMap<String, String>()

    /** The last value reported per task (carrier type, or carrier type and key). */
    val carriers = HashMap<String, String>()
    var signedDays = 0
    var videosToday = 0
    var spinsToday = 0
    var readsToday = 0
    var newcomerShown = false
    var withdrawalsToday = 0

    /** The user as the login calls return it. */
    fun toBean(): Map<String, Any?> = mapOf(
        "userId" to id.toString(), "token" to token, "mobile" to mobile, "wxOpenid" to openid, "wxName" to nickname,
        "consumer" to mapOf("pk_id" to id.toString())
    )
}
