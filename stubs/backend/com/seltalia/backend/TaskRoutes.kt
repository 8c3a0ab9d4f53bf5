/* Stand-in backend (see Backend.kt): the task centre, ad settings, carrier reports and the turntable. */
package com.seltalia.backend

const val DAILY_VIDEOS = 10
const val DAILY_SPINS = 10
const val DAILY_READS = 20
const val MINI_REWARD = 10

/** The apps offered for download trials: key, package, title, reward coins. */
private val trialApps = listOf(
    listOf("trial_puzzle", "com.joypark.trial.puzzle", "拼图试玩", 300),
    listOf("trial_runner", "com.joypark.trial.runner", "跑酷试玩", 500)
)

private val prizes = listOf("coin_100" to "100金币", "coin_300" to "300金币", "di_1" to "提现券x1", "coin_50" to "50金币")

/** A trial app's state for the user: 0 to do, 3 downloading, 1 installed (reward to claim). */
private fun User.trialStatus(key: String): Int = when (carriers["FIRSTDOWNLOADS:$key"]) {
    null -> 0
    "6" -> 3
    else -> 1
}

private fun row(taskId: String, title: String, done: Int, max: Int, coin: Int, other: Map<String, Any?> = emptyMap()) = mapOf(
    "baseConfig" to mapOf(
        "taskId" to taskId, "title" to title, "context" to "每次奖励${coin}金币", "rcoin" to coin,
        "coinText" to "+$coin", "runingComplete" to done, "runingMax" to max, "runingText" to "$done/$max",
        "buttonText" to if (done >= max) "已完成" else "去完成", "isRewardDiStatus" to false
    ),
    "otherConfig" to other
)

/** The balances and sign-in week shared by my-info. */
private fun User.myInfo(baseUrl: String): Map<String, Any?> = mapOf(
    "userMsg" to mapOf("coin" to coin, "diamonds" to diamonds, "cash" to cash),
    "complete" to signedDays,
    "weekComplete" to signedDays % 7,
    "weekMsg" to (1..7).map { day -> mapOf("type" to if (day == 7) 1 else 0, "count" to if (day == 7) 1 else day * 100) },
    "autoList" to listOf(
        row("VEDIO", "看视频赚金币", videosToday, DAILY_VIDEOS, 100),
        row("TO_TURN", "幸运大转盘", spinsToday, DAILY_SPINS, 50),
        row("BAIDU_NEWS", "阅读资讯", readsToday, DAILY_READS, 20),
        row("TO_DOWNLOADS", "下载试玩", trialApps.count { trialStatus(it[0] as String) == 1 }, trialApps.size, 300,
            mapOf("status" to 0, "coin" to 300, "di" to 0, "list" to trialApps.map { (key, pkg, title, coin) ->
                mapOf("key" to key, "pkg" to pkg, "title" to title, "coin" to coin, "status" to trialStatus(key as String),
                    "carrierType" to "FIRSTDOWNLOADS", "downloadUrl" to "${baseUrl}apk/$pkg.apk", "seconds" to 30,
                    "context" to "下载并试玩30秒", "buttonText" to "去下载", "coinText" to "+$coin")
            })
        )
    )
)

fun Backend.taskRoutes() {
    route("user/myInfo") { call -> ok(call.user!!.myInfo(call.backend.baseUrl)) }
    route("user/banner", open = true) { call ->
        val list = mutableListOf(
            mapOf("toUrl" to "walk", "title" to "走路赚钱"), mapOf("toUrl" to "eat", "title" to "吃饭补贴"),
            mapOf("toUrl" to "water", "title" to "喝水打卡")
        )
        if (call.string("isShowYwhzGame") == "true") list.add(mapOf("toUrl" to "card", "title" to "刮刮卡"))
        ok(mapOf("list" to list))
    }
    route("task/messages") { call ->
        val user = call.user!!
        // The newcomer packet is offered once; the account's first sign-in credits it (AccountRoutes.kt).
        val newcomer = if (user.newcomerShown) null else (1000 to 1).also { user.newcomerPacket = it }
        user.newcomerShown = true
        val showCoinObj = newcomer?.let { (coin, di) -> mapOf("coin" to coin, "di" to di) }
        ok(mapOf(
            "vedioRules" to mapOf("GROMORE_VEDIO" to mapOf("surplus" to DAILY_VIDEOS - user.videosToday)),
            "vedioRateInVedioAndFull" to 50, "cashOutInsertScreenRate" to 30, "gromoreAppid" to "5000000",
            "gromoreAdcodes" to mapOf(
                "gromoreAdcodes_main" to mapOf("groSplash" to "100001", "groVideo" to "100002", "groExpress" to "100003"),
                "gromoreAdcodes_ordinary" to mapOf("groNewInterstitial" to "100004", "interstitial_new_key_halfhalf" to "100005")
            ),
            "gromoreFlagBean" to mapOf("isSplash" to true, "isFull" to true, "isHalf" to true, "isVedio" to true, "isExpress" to true),
            "isSceneFlag" to true, "isAllSceneFlag" to false, "showClickSeconds" to 3, "isShowClick" to true,
            "userMsg" to mapOf("showCoinObj" to showCoinObj), "isNeedSign" to true, "weekComplete" to user.signedDays % 7,
            "isShowHigh" to false, "highTipRate" to 0,
            "homeBubbleMsg" to mapOf("surplusSeconds1" to 0, "surplusSeconds2" to 60)
        ))
    }
    route("task/submitCarrier") { call ->
        val type = call.string("carrierType")
        if (type.isEmpty()) return@route fail(400, "缺少任务类型")
        val user = call.user!!
        val tid = call.string("tid")
        if (tid.isNotEmpty()) {
            // A page's small reward: paid once per page.
            if (user.carriers.put("$type:$tid", "1") != null) return@route fail(400, "该奖励已领取")
            user.coin += MINI_REWARD
            return@route Reply(200, "恭喜获得${MINI_REWARD}金币")
        }
        val key = call.string("key")
        user.carriers[if (key.isEmpty()) type else "$type:$key"] = call.string("value")
        ok()
    }
    route("task/turntable") { call ->
        val user = call.user!!
        val surplus = DAILY_SPINS - user.spinsToday
        ok(mapOf(
            "surplus" to surplus, "titleMsg" to "每日${DAILY_SPINS}次抽奖机会", "nextTime" to 0,
            "bottoms" to prizes.map { (key, title) -> mapOf("toOtherKey" to key, "rewardTitle" to title) },
            "progressBar" to mapOf(
                "isShowBar" to true, "isCanToCard" to (user.signedDays >= 7), "todayNeedVedio" to DAILY_VIDEOS,
                "todayCompleteVedio" to user.videosToday, "completeDay" to user.signedDays,
                "isTodayIsComplete" to (user.videosToday >= DAILY_VIDEOS)
            )
        ))
    }
    route("task/transferToOther") { call ->
        if (prizes.none { it.first == call.string("toOther") }) fail(400, "奖励不存在") else ok()
    }
}
