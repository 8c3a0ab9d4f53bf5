package com.seltalia.joypark.mvp.model

/** One day of the sign-in week: the reward [type] and its [count]. */
class WeekMsg {
    var type = 0
    var count = 0
}
