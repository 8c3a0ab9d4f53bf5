/*
 * Serializable holder of two mutable ints, coin and di, both defaulting to 0.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

data class RedbagBean(var coin: Int = 0, var di: Int = 0) : Serializable
