/* Stand-in backend (see Backend.kt): the task centre, ad settings, carrier reports, the turntable and its scratch card. */
package com.seltalia.backend

import com.sun.net.httpserver.HttpExchange

const val DAILY_VIDEOS = 10
const val DAILY_SPINS = 10
const val DAILY_READS = 20
const val MINI_REWARD = 10

/** The high-reward trial's coins (with one voucher). */
const val HIGH_COIN = 3000

/** The voice red envelope's coins (with one voucher), once a day. */
const val VOICE_COIN = 200

/** The apps offered for download trials: key, package, title, reward coins. */
private val trialApps = listOf(
    listOf("trial_puzzle", "com.joypark.trial.puzzle", "拼图试玩", 300),
    listOf("trial_runner", "com.joypark.trial.runner", "跑酷试玩", 500)
)

/** The turntable's bottom grid; "1" opens the trial tasks. */
private val prizes = listOf(
    "coin_100" to "100金币", "coin_300" to "300金币", "di_1" to "提现券x1", "coin_50" to "50金币", "1" to "试玩赚金币"
)

/**
 * A trial app's state for the user, from what task/submitCarrier last reported ("6" download started, "3" installed
 * but not played long enough, "1" usage check passed): 0 to do, 3 to install or play, 1 reward to claim, 2 paid.
 */
private fun User.trialStatus(key: String): Int = when {
    "FIRSTDOWNLOADS:$key" in trialsPaid -> 2
    carriers["FIRSTDOWNLOADS:$key"] == null -> 0
    carriers["FIRSTDOWNLOADS:$key"] == "1" -> 1
    else -> 3
}

/** The trial's coins for its award, once its usage check passed, and only once; null when there is nothing to pay. */
internal fun User.takeTrial(key: String): Int? {
    val coin = trialApps.firstOrNull { it[0] == key }?.get(3) as Int? ?: return null
    return if (trialStatus(key) == 1 && trialsPaid.add("FIRSTDOWNLOADS:$key")) coin else null
}

/** A task row; a row with no daily count (max 0) shows no progress. */
private fun row(
    taskId: String, title: String, done: Int, max: Int, coin: Int, other: Map<String, Any?> = emptyMap(),
    context: String = "每次奖励${coin}金币"
) = mapOf(
    "baseConfig" to mapOf(
        "taskId" to taskId, "title" to title, "context" to context, "rcoin" to coin,
        "coinText" to if (coin > 0) "+$coin" else "", "runingComplete" to done, "runingMax" to max, "runingText" to "$done/$max",
        "buttonText" to if (max > 0 && done >= max) "已完成" else "去完成", "isRewardDiStatus" to false
    ),
    "otherConfig" to other
)

/** The balances and sign-in week shared by my-info. */
private fun User.myInfo(baseUrl: String): Map<String, Any?> = mapOf(
    "userMsg" to mapOf("coin" to coin, "diamonds" to diamonds, "cash" to cash),
    "complete" to signedDays,
    "weekComplete" to signedDays % 7,
    "weekMsg" to weekMsg(),
    "autoList" to listOf(
        row("VEDIO", "看视频赚金币", videosToday, DAILY_VIDEOS, VIDEO_COIN),
        row("TO_TURN", "幸运大转盘", spinsToday, DAILY_SPINS, 50),
        row("BAIDU_NEWS", "阅读资讯", readsToday, DAILY_READS, READ_COIN),
        // The row shows its list's first app only: the trials still to pay come first.
        row("TO_DOWNLOADS", "下载试玩", trialApps.count { trialStatus(it[0] as String) == 2 }, trialApps.size, 300,
            mapOf("status" to 0, "coin" to 300, "di" to 0, "list" to trialApps.sortedBy { trialStatus(it[0] as String) == 2 }
                .map { (key, pkg, title, coin) ->
                    val status = trialStatus(key as String)
                    mapOf("key" to key, "pkg" to pkg, "title" to title, "coin" to coin, "status" to status,
                        "carrierType" to "FIRSTDOWNLOADS", "downloadUrl" to "${baseUrl}apk/$pkg.apk", "seconds" to 30,
                        "context" to "下载并试玩30秒", "buttonText" to listOf("去下载", "领取奖励", "已完成", "去试玩")[status],
                        "coinText" to "+$coin")
                })
        ),
        row("TO_CPD", "应用试玩", trialsPaid.count { it.startsWith("CPD:") }, cpdApps.size, CPD_COIN),
        // Status 0 offers the high-reward trial on the award screen; 2 once it is done.
        row("APP_HIGH_ACTIVITY", "高额试玩", if (highTrialDone) 1 else 0, 1, HIGH_COIN,
            mapOf("status" to if (highTrialDone) 2 else 0, "coin" to HIGH_COIN, "di" to 1)),
        row("BAIDU_COIN", "资讯赚金币", readsToday, DAILY_READS, READ_COIN),
        row("VEDIO_RED", "看视频领红包", readsToday, DAILY_READS, READ_COIN),
        row("VEDIO_RED_MINI", "视频小红包", 0, 0, MINI_REWARD),
        row("TO_VOICE", "语音红包", if (takenToday("YWHZ_VOICE")) 1 else 0, 1, VOICE_COIN, mapOf("coin" to VOICE_COIN, "di" to 1)),
        row("TO_MOKU", "任务墙", 0, 0, 0, context = "完成任务墙的任务领金币"),
        row("TO_DOUDOU", "豆豆任务", 0, 0, 0, context = "完成豆豆任务领金币")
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
            "homeBubbleMsg" to user.homeBubbles()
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

/**
 * The cash scratch card's page (the user's token in the query): it draws the card's coins, kept until the award's
 * report pays them, and hands them to the app through the bridge (getEraseResult) once scratched.
 */
internal fun Backend.serveScratchCard(exchange: HttpExchange) = exchange.use {
    val user = userByToken(it.queryParams()["token"])
    if (user == null) {
        it.sendResponseHeaders(401, -1)
        return@use
    }
    val coin = user.scratchCardCoin ?: ((1..10).random() * 100).also { drawn -> user.scratchCardCoin = drawn }
    it.sendHtml(scratchPage("刮一刮，领现金红包", coin, "{coin: $coin}"))
}

/** A card page: [title] until the card is tapped (scratched), then its [coin] and the bridge's getEraseResult gets [result]. */
internal fun scratchPage(title: String, coin: Int, result: String) = """<html><body><p id="card">$title</p><script>
    document.getElementById('card').onclick = function () {
        this.textContent = '${coin}金币';
        WebViewJavascriptBridge.callHandler('getEraseResult', JSON.stringify($result));
    };
    </script></body></html>"""
