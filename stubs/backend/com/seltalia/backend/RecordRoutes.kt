/* Stand-in backend (see Backend.kt): the coin and coupon ledgers and the withdrawal records. */
package com.seltalia.backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One change of a balance; User's coin and diamonds setters write them. */
class Record(val amount: Int, val time: Long = System.currentTimeMillis())

/** Counts a withdrawal of [cash] and records it, once the cash-out route has taken its cost. */
fun User.drawcash(cash: Double) {
    withdrawalsToday++
    drawcashRecords.add(0, mapOf(
        "cashId" to "W${id}${drawcashRecords.size + 1}", "createTime" to System.currentTimeMillis(),
        "cash" to cash, "payChannel" to "WECHAT", "status" to 2
    ))
}

/** The ledger as the record screens read it: a day header on the first row of each day. */
private fun ledger(records: List<Record>, unit: String): Map<String, Any> {
    val dayFormat = SimpleDateFormat("MM-dd", Locale.CHINA)
    val today = dayFormat.format(Date())
    var lastDay = ""
    return mapOf("list" to records.map {
        val day = dayFormat.format(Date(it.time)).let { d -> if (d == today) "今天" else d }
        mapOf(
            "isShowDay" to (day != lastDay).also { lastDay = day }, "day" to day,
            "time" to SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(it.time)),
            "goldText" to if (it.amount > 0) "任务奖励$unit" else "提现消耗$unit",
            "type" to if (it.amount > 0) 0 else 1, "rewardType" to 0, "unitCoin" to Math.abs(it.amount)
        )
    })
}

fun Backend.recordRoutes() {
    route("record/gold") { call -> ok(ledger(call.user!!.coinRecords, "金币")) }
    route("record/coupon") { call -> ok(ledger(call.user!!.couponRecords, "提现券")) }
    route("record/drawcash") { call -> ok(mapOf("records" to call.user!!.drawcashRecords)) }
}
