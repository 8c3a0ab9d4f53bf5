/*
 * Ad unit codes, split into the main placements (splash, video, express) and the ordinary ones
 * (interstitials); each code starts as an empty string.
 */
package com.seltalia.joypark.mvp.model

/** The ad unit codes per placement. */
class GroAdcodeBean {
    /**
     * Null until a group is supplied.
     */
    var gromoreAdcodes_main: MainCodes? = null
    var gromoreAdcodes_ordinary: OrdinaryCodes? = null

    class MainCodes {
        var groSplash = ""
        var groVideo = ""
        var groExpress = ""
    }

    class OrdinaryCodes {
        var groNewInterstitial = ""
        var interstitial_new_key_halfhalf = ""
    }
}
