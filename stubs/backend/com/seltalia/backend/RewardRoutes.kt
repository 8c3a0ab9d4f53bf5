/*
 * Stand-in backend (see Backend.kt): the reward screens. Sign-in, walking, drinking water, meal
 * subsidies, turntable prizes and the award screen's reports and withdrawals. A reward video's
 * reward reaches the server from the ad network (ad/reward), which credits what the carrier earned
 * for every award screen that sends no report of its own.
 */
package com.seltalia.backend

import com.sun.net.httpserver.HttpExchange
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID
import java.util.WeakHashMap

private const val WALK_STAGE = 2000
private const val WALK_STAGES = 3
private const val STEPS_A_MINUTE = 100
private const val GLASSES = 8
private const val GLASS_EVERY_MS = 60 * 60 * 1000L
private const val WALK_BUBBLE_COIN = 50
private const val HOME_BUBBLE_COIN = 50
/** The 看视频 row's coins a video (its "每次奖励"). */
const val VIDEO_COIN = 100

/** Sign-in streak milestones: days, cash. */
private val signMilestones = listOf(3 to 0.3, 7 to 1.0, 30 to 5.0)

/** Meal windows: name, first hour, last hour. */
private val meals = listOf(Triple("早餐", 6, 9), Triple("午餐", 11, 13), Triple("晚餐", 17, 19), Triple("夜宵", 21, 23))

/** One user's reward state; counters of a day start again on the next day. */
private class RewardState {
    var day: LocalDate = LocalDate.now()
    var signedOn: LocalDate? = null
    val milestonesTaken = HashSet<String>()
    var walkSince = 0L
    var walkStagesTaken = 0
    var bubblesTaken = 0
    var glasses = 0
    var lastGlass = 0L
    val mealsTaken = HashSet<String>()
    var mealVideos = 0
    var highTrialDone = false

    /** The 刮刮卡 card the page drew (key, coins), until the red envelope's video pays it. */
    var card: Pair<String, Int>? = null

    /** The once-a-day rewards (home bubbles, the voice envelope) taken today, by carrier. */
    val takenToday = HashSet<String>()

    /** What claims and spins earned, by carrier or turntable key, oldest first, until a reward video pays each. */
    private val pending = HashMap<String, ArrayDeque<Pair<Int, Int>>>()

    fun earn(key: String, coinAndDi: Pair<Int, Int>) = pending.getOrPut(key) { ArrayDeque() }.add(coinAndDi)

    fun take(key: String): Pair<Int, Int>? = pending[key]?.removeFirstOrNull()

    /** What the last reward video paid: the award screen shows it once. */
    var lastPaid = 0 to 0

    fun today(): RewardState = apply {
        if (day != LocalDate.now()) {
            day = LocalDate.now()
            walkSince = 0
            walkStagesTaken = 0
            bubblesTaken = 0
            glasses = 0
            mealsTaken.clear()
            mealVideos = 0
            takenToday.clear()
        }
    }
}

private val states = WeakHashMap<User, RewardState>()
private val User.reward: RewardState get() = states.getOrPut(this) { RewardState() }.today()

private fun User.pay(coin: Int, di: Int = 0) {
    this.coin += coin
    diamonds += di
}

/** The week strip: day 7 pays a voucher, the others day x 100 coins. */
private fun weekReward(day: Int) = if (day == 7) 1 to 1 else 0 to day * 100

/** The week strip as sign/msg and my-info serve it. */
internal fun weekMsg() = (1..7).map { weekReward(it).let { (t, c) -> mapOf("type" to t, "count" to c) } }

private fun currentMeal(): Triple<String, Int, Int>? = LocalTime.now().hour.let { h -> meals.firstOrNull { h in it.second..it.third } }

private fun User.walkSteps(): Int {
    val r = reward
    if (r.walkSince == 0L) r.walkSince = System.currentTimeMillis()
    val minutes = (System.currentTimeMillis() - r.walkSince) / 60000
    return (minutes * STEPS_A_MINUTE).toInt().coerceAtMost(WALK_STAGE * WALK_STAGES)
}

private fun User.walkReady(): Boolean = reward.walkStagesTaken < WALK_STAGES && walkSteps() >= (reward.walkStagesTaken + 1) * WALK_STAGE

private fun User.glassReady(): Boolean =
    reward.glasses < GLASSES && System.currentTimeMillis() - reward.lastGlass >= GLASS_EVERY_MS

/** Whether the high-reward trial was played long enough (the tasks tab's row shows it). */
internal val User.highTrialDone: Boolean get() = reward.highTrialDone

fun Backend.rewardRoutes() {
    route("sign/msg") { call ->
        val user = call.user!!
        val r = user.reward
        val signedToday = r.signedOn == LocalDate.now()
        val (type, count) = weekReward(user.signedDays % 7 + 1)
        ok(mapOf(
            "todayMsg" to mapOf("type" to type, "count" to count),
            "buttonText" to if (signedToday) "今日已签到" else "签到领红包", "isButttonStatus" to !signedToday,
            "complete" to user.signedDays, "weekComplete" to user.signedDays % 7,
            "weekMsg" to weekMsg(),
            "list" to signMilestones.map { (days, cash) ->
                val taken = "sign_$days" in r.milestonesTaken
                mapOf("unitId" to "sign_$days", "cash" to cash, "complete" to minOf(user.signedDays, days), "max" to days,
                    "isStatus" to (user.signedDays >= days && !taken), "text" to "${cash}元",
                    "buttonTest" to if (taken) "已提现" else if (user.signedDays >= days) "提现" else "未达成")
            }
        ))
    }
    route("task/clickTurn") { call ->
        val user = call.user!!
        if (user.spinsToday >= DAILY_SPINS) return@route fail(400, "抽奖次数已用完")
        user.spinsToday++
        val index = (1..8).random()
        val key = UUID.randomUUID().toString()
        user.reward.earn(key, if (index % 2 == 1) 0 to 1 else index * 50 to 0)
        ok(mapOf("index" to index, "turntableKey" to key))
    }
    route("walk/msg") { call ->
        val user = call.user!!
        val r = user.reward
        val steps = user.walkSteps()
        val next = (r.walkStagesTaken + 1) * WALK_STAGE
        ok(mapOf(
            "walk" to steps, "maxWalk" to WALK_STAGE * WALK_STAGES, "isWalk" to user.walkReady(),
            "walkText" to when {
                r.walkStagesTaken >= WALK_STAGES -> "今日已领完"
                steps >= next -> "领取${next}步奖励"
                else -> "再走${next - steps}步可领取"
            },
            "bubbleCount" to 3 - r.bubblesTaken, "bubbleCoin" to WALK_BUBBLE_COIN
        ))
    }
    route("walk/claim") { call ->
        val user = call.user!!
        if (!user.walkReady()) return@route fail(400, "步数还不够")
        val coin = ++user.reward.walkStagesTaken * 100
        user.reward.earn("WALK", coin to 0)
        ok(coin)
    }
    route("water/msg") { call ->
        val user = call.user!!
        val r = user.reward
        val wait = if (r.glasses >= GLASSES) 0 else (r.lastGlass + GLASS_EVERY_MS - System.currentTimeMillis()).coerceAtLeast(0) / 1000
        ok(mapOf("canGetCoinMax" to GLASSES, "complete" to r.glasses, "isStatus" to user.glassReady(), "nextClickTime" to wait))
    }
    route("water/claim") { call ->
        val user = call.user!!
        if (!user.glassReady()) return@route fail(400, "还没到喝水时间")
        user.reward.glasses++
        user.reward.lastGlass = System.currentTimeMillis()
        user.reward.earn("HOMEWATER", 100 to 0)
        ok(100)
    }
    route("meal/msg") { call ->
        val r = call.user!!.reward
        val meal = currentMeal()
        val taken = meal != null && meal.first in r.mealsTaken
        ok(mapOf(
            "buttonCoin" to 200, "vedioCoin" to 100, "vedioCount" to 3 - r.mealVideos,
            "isCanClickVedio" to (meal != null && r.mealVideos < 3), "isCanClickButton" to (meal != null && !taken),
            "buttonMsg" to when {
                meal == null -> "还未到吃饭时间"
                taken -> "已领取${meal.first}补贴"
                else -> "领取${meal.first}补贴"
            }
        ))
    }
    route("reward/coinMsg") { call ->
        val user = call.user!!
        val r = user.reward
        val (coin, di) = r.lastPaid
        r.lastPaid = 0 to 0
        ok(mapOf("coin" to user.coin, "gromoreCoin" to coin, "gromoreDi" to di, "isRiskinfoRate" to false,
            "seconds" to 30, "isShowHigh" to !r.highTrialDone, "highCoin" to HIGH_COIN, "highDi" to 1))
    }
    route("reward/highActivity") { call ->
        if (call.string("step") == "1") call.user!!.reward.highTrialDone = true
        ok()
    }
    route("reward/report") { call ->
        val user = call.user!!
        val r = user.reward
        when (val type = call.string("carrierType")) {
            "EATMEAL" -> {
                val meal = currentMeal() ?: return@route fail(400, "还未到吃饭时间")
                if (!r.mealsTaken.add(meal.first)) return@route fail(400, "本餐补贴已领取")
                user.pay(200)
            }
            "HIGH_ACTIVITY", "HIGH_ACTIVITY_C" -> if (r.highTrialDone) user.pay(HIGH_COIN, 1) else return@route fail(400, "试玩时间不足")
            // A trial pays its own coins once its usage check passed, and only once.
            "FIRSTDOWNLOADS" -> user.pay(user.takeTrial(call.string("key")) ?: return@route fail(400, "试玩未完成或奖励已领取"))
            "CPD", "CPD_USEAPP", "CPD_SYD", "CPD_SH" -> user.pay(user.takeCpdTrial(call.string("aid").ifEmpty { call.string("key") })
                ?: return@route fail(400, "试玩未完成或奖励已领取"))
            // What the scratch card's page drew (serveScratchCard), once.
            "TURN_VEDIOCHALLENGE" ->
                user.pay(user.scratchCardCoin?.also { user.scratchCardCoin = null } ?: return@route fail(400, "没有可领取的奖励"))
            "CHALLENGE_VEDIO" -> user.pay(VIDEO_COIN)
            else -> if (type.startsWith("DI_")) user.pay(0, 1) else return@route fail(400, "未知的奖励类型")
        }
        ok()
    }
    route("reward/withdraw") { call ->
        val user = call.user!!
        if (user.mobile.isNullOrEmpty()) return@route fail(601, "请先绑定手机号")
        if (user.withdrawalsToday >= 1) return@route fail(400, "今日提现次数已用完")
        val unitId = call.string("unitId")
        if (call.int("type") == 4) {
            val days = signMilestones.firstOrNull { "sign_${it.first}" == unitId }?.first
            if (days == null || user.signedDays < days || !user.reward.milestonesTaken.add(unitId)) {
                return@route fail(400, "提现条件未达成")
            }
        } else {
            val (_, coin, di) = withdrawTiers.getOrNull(unitId.removePrefix("tier_").toIntOrNull() ?: -1)
                ?: return@route fail(400, "提现档位不存在")
            if (user.coin < coin || user.diamonds < di) return@route fail(400, "金币或提现券不足")
            user.pay(-coin, -di)
        }
        user.drawcash(signMilestones.firstOrNull { "sign_${it.first}" == unitId }?.second
            ?: withdrawTiers[unitId.removePrefix("tier_").toInt()].first)
        ok()
    }
    // The ad network's server-to-server call once a user has watched a reward video to the end: the
    // slot's user id and the show's custom data (carrierType, reqTime: the coins offered, extraId).
    route("ad/reward", open = true) { call ->
        val user = users.firstOrNull { it.id.toString() == call.string("userId") } ?: return@route fail(404, "用户不存在")
        val r = user.reward
        val carrier = call.string("carrierType")
        val key = call.string("extraId")
        val paid = when (carrier) {
            "SIGN" -> if (r.signedOn == LocalDate.now()) null else {
                r.signedOn = LocalDate.now()
                weekReward((++user.signedDays - 1) % 7 + 1).let { (type, count) -> if (type == 0) count to 0 else 0 to count }
            }
            "WALK_BUBBLE" -> if (r.bubblesTaken < 3) { r.bubblesTaken++; WALK_BUBBLE_COIN to 0 } else null
            "EATMEAL_SUBSIDY" -> if (currentMeal() != null && r.mealVideos < 3) { r.mealVideos++; 100 to 0 } else null
            "CHALLENGE_TURN" -> r.take(key)
            // A scratch card pays the coins its page drew (serveGameCard) for its key, once.
            "CHALLENGE_CARD" -> r.card?.takeIf { it.first == key }?.let { (_, coin) -> r.card = null; coin to 0 }
            "CHALLENGE_VEDIO" -> if (user.videosToday < DAILY_VIDEOS) { user.videosToday++; VIDEO_COIN to 0 } else null
            "BAIDU_NEWS", "VEDIO_RED" -> if (user.readsToday < DAILY_READS) { user.readsToday++; READ_COIN to 0 } else null
            "HOME_BUBBLE1", "HOME_BUBBLE2" -> if (r.takenToday.add(carrier)) HOME_BUBBLE_COIN to 0 else null
            "YWHZ_VOICE" -> if (r.takenToday.add(carrier)) VOICE_COIN to 1 else null
            "WALK", "HOMEWATER" -> r.take(carrier)
            else -> null
        } ?: return@route fail(400, "没有可领取的奖励")
        user.pay(paid.first, paid.second)
        r.lastPaid = paid
        ok()
    }
}

/** The news tab's two bubbles as task/messages serves them: the seconds until each opens, none once taken today. */
fun User.homeBubbles(): Map<String, Int?> =
    mapOf("surplusSeconds1" to 0.takeUnless { takenToday("HOME_BUBBLE1") }, "surplusSeconds2" to 60.takeUnless { takenToday("HOME_BUBBLE2") })

/** Whether the once-a-day reward of [carrier] was taken today. */
internal fun User.takenToday(carrier: String): Boolean = carrier in reward.takenToday

/**
 * The 刮刮卡 page (the user's token in the query): it draws a card, its coins and a key, kept until the red envelope's
 * video pays it (ad/reward), and hands {coin, key} to the app through the bridge (getEraseResult) once scratched.
 */
internal fun Backend.serveGameCard(exchange: HttpExchange) = exchange.use {
    val r = (userByToken(it.queryParams()["token"]) ?: return@use it.sendResponseHeaders(401, -1)).reward
    val (key, coin) = r.card ?: (UUID.randomUUID().toString() to (1..10).random() * 10).also { drawn -> r.card = drawn }
    it.sendHtml(scratchPage("刮一刮，领金币", coin, "{coin: $coin, key: '$key'}"))
}
