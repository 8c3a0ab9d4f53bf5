/* Stand-in backend (see Backend.kt): an article page's reading reward, by article id ("tid"). */
package com.seltalia.backend

const val READ_SECONDS = 30
const val READ_COIN = 20

fun Backend.newsRoutes() {
    route("news/article") { call ->
        val user = call.user!!
        // Read through once the page's small reward (a *_MINI carrier with its tid) is claimed.
        val read = user.carriers.keys.any { it.endsWith("_MINI:" + call.string("tid")) }
        val left = user.readsToday < DAILY_READS
        ok(mapOf(
            "isToCreateReward" to (left || read), "canCircle" to !read, "createRewardNeedTime" to READ_SECONDS,
            "canRead" to read, "isCanAddBigReward" to left, "rewardCoin" to READ_COIN, "rewardDi" to 0,
            "rewardMiniCoin" to MINI_REWARD, "isShowHigh" to false, "redHighFlag" to false
        ))
    }
}
