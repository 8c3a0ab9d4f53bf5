/*
 * Serializable splash settings that default to a count of twelve with both switches on.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

data class SplashAppBean(
    val closeNeedInitAppsCount: Int = 12,
    val openMoney: Boolean = true,
    val openAll: Boolean = true
) : Serializable
