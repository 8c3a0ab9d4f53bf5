/*
 * Flags and amounts for the reading reward. All of them are off or zero by default except the
 * countdown length.
 */
package com.seltalia.joypark.mvp.model

/**
 * The reading reward on the news tab, and on an article page (NewsWebActivity): there
 * [canCircle] asks for the reading countdown of [createRewardNeedTime] seconds, [canRead] tells
 * that the article is read through, [isShowHigh] picks the high reward screen.
 */
class MainVideoMsgBean {
    var isToCreateReward = false
    var canRead = false
    var isCanAddBigReward = false
    var rewardCoin = 0
    var rewardDi = 0
    var canCircle = false
    /**
     * Defaults to 30 seconds when no value is set.
     */
    var createRewardNeedTime = 30
    var rewardMiniCoin = 0
    var isShowHigh = false
    var redHighFlag = false
}
