/*
 * Plain holder of one trial app: its reward, package, download link, required seconds and the
 * row's texts.
 */
package com.seltalia.joypark.mvp.model

/** An app to download and try for a reward; [status] 0 to do, 1 to claim, 3 downloaded. */
class StationDrainageBean {
    var status = 0
    var coin = 0
    var key: String? = null
    /**
     * The package name starts empty rather than null, so lookups by package need no null check.
     */
    var pkg: String = ""
    var carrierType: String? = null
    var downloadUrl: String? = null
    var seconds = 0
    var title: String? = null
    var context: String? = null
    var buttonText: String? = null
    var coinText: String? = null
}
