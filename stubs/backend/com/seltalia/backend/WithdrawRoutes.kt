/* Stand-in backend (see Backend.kt): the withdraw page. */
package com.seltalia.backend

/** The withdraw tiers: cash, coins it costs, vouchers it takes. */
val withdrawTiers = listOf(Triple(0.3, 3000, 1), Triple(1.0, 10000, 2), Triple(5.0, 50000, 5))

fun Backend.withdrawRoutes() {
    route("withdraw/page") { call ->
        val user = call.user!!
        val left = 1 - user.withdrawalsToday
        ok(mapOf(
            "coin" to user.coin, "di" to user.diamonds, "cash" to user.cash, "surplus" to left, "addCoin" to 0,
            "ruleText" to "每日可提现1次，${withdrawTiers[0].second}金币起提",
            "list" to withdrawTiers.mapIndexed { i, (cash, coin, di) ->
                mapOf("unitId" to "tier_$i", "cash" to cash, "coin" to coin, "di" to di, "frequency" to left,
                    "status" to (user.coin >= coin && user.diamonds >= di), "failTips" to "金币或提现券不足")
            }
        ))
    }
}
