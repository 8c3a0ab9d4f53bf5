/*
 * Turntable state: spins left, title text, the wait until the next spin, the prize list and the
 * progress bar toward the card.
 */
package com.seltalia.joypark.mvp.model

/** The turntable: spins left, the prizes below it and the seven-day video progress. */
class TurnBean {
    var surplus = 0
    var titleMsg: String? = null

    /** Seconds until the next spin; 0 when one is available. */
    var nextTime = 0
    /**
     * The list and the bar start non-null, so a screen can bind them before any data arrives.
     */
    var bottoms: List<Bottom> = emptyList()
    var progressBar: ProgressBar = ProgressBar()

    class Bottom {
        var rewardTitle: String? = null
        var toOtherKey = ""
    }

    class ProgressBar {
        var isShowBar = false
        var isCanToCard = false
        var todayNeedVedio = 0
        var todayCompleteVedio = 0
        var completeDay = 0
        var isTodayIsComplete = false
    }
}
