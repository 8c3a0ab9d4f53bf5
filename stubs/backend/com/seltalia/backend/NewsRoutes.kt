/* Stand-in backend (see Backend.kt): an article page's reading reward, by article id ("tid"). */
package com.seltalia.backend

const val READ_SECONDS = 30

fun Backend.newsRoutes() {
    route("news/article") { call ->
        val user = call.user!!
        val read = call.string("tid") in user.readArticles
        val left = user.readsToday < DAILY_READS
        ok(mapOf(
            "isToCreateReward" to (left || read), "canCircle" to !read, "createRewardNeedTime" to READ_SECONDS,
            "canRead" to read, "isCanAddBigReward" to left, "rewardCoin" to 20, "rewardDi" to 0,
            "rewardMiniCoin" to 5, "isShowHigh" to false, "redHighFlag" to false
        ))
    }
}
