/*
 * Serializable holder with one mutable int, secondsLimit, starting at 0.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

class OtherParams : Serializable {
    var secondsLimit: Int = 0
}
