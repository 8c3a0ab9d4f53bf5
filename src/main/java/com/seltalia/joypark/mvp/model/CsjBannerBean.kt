/*
 * Serializable holder of three nullable strings, each null unless set.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

data class CsjBannerBean(
    val ylh: String? = null,
    val ks: String? = null,
    val csj: String? = null,
) : Serializable
