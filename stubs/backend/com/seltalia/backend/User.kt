/* Stand-in backend (see Backend.kt): one user's state, kept in memory. */
package com.seltalia.backend

class User(val id: Int, val token: String) {
    var device: String? = null
    var mobile: String? = null
    var openid: String? = null
    var nickname: String? = null
    /** Coin and voucher changes and withdrawals, newest first (RecordRoutes.kt). */
    val coinRecords = ArrayList<Record>()
    val couponRecords = ArrayList<Record>()
    val drawcashRecords = ArrayList<Map<String, Any>>()
    val feedback = ArrayList<String>()
    var coin = 0
        set(value) { if (value != field) coinRecords.add(0, Record(value - field)); field = value }
    var diamonds = 0
        set(value) { if (value != field) couponRecords.add(0, Record(value - field)); field = value }
    /** The coins' worth in yuan, cut to cents: 10000 coins a yuan, as the award screen counts them. */
    val cash: Double get() = coin / 100 / 100.0
    val deviceInfo = HashMap<String, String>()

    /** The last value reported per task (carrier type, or carrier type and key). */
    val carriers = HashMap<String, String>()
    var signedDays = 0
    var videosToday = 0
    var spinsToday = 0
    var readsToday = 0
    var newcomerShown = false
    var withdrawalsToday = 0

    /** The trials whose coins were paid ("FIRSTDOWNLOADS:<key>", "CPD:<package>"). */
    val trialsPaid = HashSet<String>()

    /** The newcomer packet (coins, vouchers) offered while a guest, until the first sign-in credits it. */
    var newcomerPacket: Pair<Int, Int>? = null

    /** The coins the cash scratch card drew, until its award is reported. */
    var scratchCardCoin: Int? = null

    /** The user as the login calls return it. */
    fun toBean(): Map<String, Any?> = mapOf(
        "userId" to id.toString(), "token" to token, "mobile" to mobile, "wxOpenid" to openid, "wxName" to nickname,
        "consumer" to mapOf("pk_id" to id.toString())
    )
}
