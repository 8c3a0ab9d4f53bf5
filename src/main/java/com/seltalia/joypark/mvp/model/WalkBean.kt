package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :走路赚钱
 */
data class WalkBean(
    val bubbleCoin: Int = 0,
    val bubbleCount: Int = 0,
    val maxWalk: Int = 0,
    val walk: Int = 0,
    val isWalk: Boolean = false,
    val walkText: String = ""
) : Serializable
