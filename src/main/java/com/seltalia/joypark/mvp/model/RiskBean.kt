/*
 * Serializable risk-check result holding a message, two risk flags and an integer jump code.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

data class RiskBean(
    val msg: String = "",
    val isRiskUser: Boolean = false,
    val isRiskUserCrash: Boolean = false,
    val jump: Int = 0
) : Serializable
