/*
 * Plain switches, all false by default, so an ad kind counts as disabled unless it is set true.
 */
package com.seltalia.joypark.mvp.model

/** Which ad kinds may load. */
class GromoreFlagBean {
    var isSplash = false
    var isFull = false
    var isHalf = false
    var isVedio = false
    var isExpress = false
}
