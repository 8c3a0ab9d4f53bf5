/*
 * Plain holder of the box's visibility, title, reward amounts and progress counts, all zero or
 * empty by default.
 */
package com.seltalia.joypark.mvp.model

/** The running task box at the bottom of the news tab: [complete] of [max] done. */
class HomeRuningMsgBean {
    var isShow = false
    var title = ""
    var coin = 0
    var di = 0
    var complete = 0
    var max = 0
}
