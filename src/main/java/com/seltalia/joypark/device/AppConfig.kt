/*
 * Plain in-memory fields: nothing is saved, so every value returns to its initial one when the
 * process restarts, and a write from any screen is seen by all of them.
 */
package com.seltalia.joypark.device

/** App-wide state shared by the screens for the life of the process. */
object AppConfig {
    /** The app mode; 0 is the normal mode, in which the tabs load their data. */
    var appState = 0

    /** Rewarded videos the user may still watch today (the server's GROMORE_VEDIO surplus). */
    var gromoreVideoSurplus = 0

    /** The selected tab of the main screen. */
    var currentTab = 0
    var fullScreenRate = 0
    var isDebug = false
    var showHistoryTab = true
    var needShowAdOnResume = false

    // Reward-screen state: the carrier being rewarded and the amounts of a continued reward.
    var currentCarrierType = ""
    var continueCoin = 0
    var continueCoupon = 0
    var isAlreadyGetCcChallengeAward = false
    var riskInfoChanged = false
}
