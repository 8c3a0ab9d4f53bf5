/*
 * Settings shared by all tabs: video rules with the spins left, rates, the ad app id, codes and
 * flags, scene switches, the click tip, the newcomer reward, sign-in and high-reward fields, and
 * the home bubbles.
 */
package com.seltalia.joypark.mvp.model

/** The ad and task settings every tab loads: video rules, ad codes and switches, pop-ups. */
class UserTaskMsgBean {
    val vedioRules: VedioRules? = null
    var vedioRateInVedioAndFull = 0
    var cashOutInsertScreenRate = 0
    var gromoreAppid: String? = null
    var gromoreAdcodes: GroAdcodeBean? = null
    var gromoreFlagBean: GromoreFlagBean? = null
    var isSceneFlag = false
    var isAllSceneFlag = false
    var showClickSeconds = 0
    var isShowClick = false
    var userMsg: UserMsg? = null
    var isNeedSign = false
    var weekComplete = 0
    var isShowHigh = false
    var highTipRate = 0
    /**
     * Preset to an empty HomeBubbleMsg, so both bubble times read as null, which means neither
     * bubble is offered.
     */
    var homeBubbleMsg: HomeBubbleMsg = HomeBubbleMsg()

    class VedioRules {
        val GROMORE_VEDIO: Rule? = null
    }

    class Rule {
        var surplus = 0
    }

    class UserMsg {
        var showCoinObj: ShowCoinObj? = null
    }

    /** The newcomer reward still to be shown. */
    class ShowCoinObj {
        var coin = 0
        var di = 0
    }

    /** Seconds until each home bubble can be tapped; null when that bubble is not offered. */
    class HomeBubbleMsg {
        /**
         * Typed as Number rather than Int, so the value can arrive as any numeric type.
         */
        var surplusSeconds1: Number? = null
        var surplusSeconds2: Number? = null
    }
}
