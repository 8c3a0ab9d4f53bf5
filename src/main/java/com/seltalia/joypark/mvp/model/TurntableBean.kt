package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :刮刮乐页面返回的结果
 */
data class TurntableBean(val coin: Int = 0, val key: String? = null) : Serializable
