/* Stand-in backend (see Backend.kt): the news tab's reading reward and running task box. */
package com.seltalia.backend

fun Backend.homeRoutes() {
    route("home/mainVideoMsg") { call ->
        val user = call.user!!
        val left = user.readsToday < DAILY_READS
        ok(mapOf("isToCreateReward" to left, "canRead" to left, "isCanAddBigReward" to (user.readsToday % 5 == 4),
            "rewardCoin" to READ_COIN, "rewardDi" to 0))
    }
    route("home/runingMsg") { call ->
        val user = call.user!!
        ok(mapOf("isShow" to true, "title" to "阅读资讯领金币", "coin" to READ_COIN, "di" to 0,
            "complete" to user.readsToday, "max" to DAILY_READS))
    }
}
