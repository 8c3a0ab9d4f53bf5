package com.seltalia.joypark.mvp.model

/** The reading reward on the news tab. */
class MainVideoMsgBean {
    var isToCreateReward = false
    var canRead = false
    var isCanAddBigReward = false
    var rewardCoin = 0
    var rewardDi = 0
}
