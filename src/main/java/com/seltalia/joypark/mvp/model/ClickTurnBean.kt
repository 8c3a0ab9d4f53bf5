package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :一次转盘抽奖：服务端抽出的格子与领奖凭证
 */
data class ClickTurnBean(val index: Int = 1, val turntableKey: String? = null) : Serializable
