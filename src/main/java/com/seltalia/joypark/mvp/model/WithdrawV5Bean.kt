/*
 * Wraps one withdraw option in a nullable msg field.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

class WithdrawV5Bean : Serializable {
    var msg: WithdrawItemBean? = null
}
