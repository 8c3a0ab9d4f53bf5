/*
 * Holds the promotion list parsed from a server reply; each entry carries a target, a web address
 * and a title.
 */
package com.seltalia.joypark.mvp.model

/** The promotions on the mine page. */
class BannerBean {
    /**
     * Stays null unless a list is set.
     */
    var list: List<ListBean>? = null

    /** [toUrl] names a screen ("walk", "eat", "water", "card") or any other value for the web page [url]. */
    class ListBean {
        var toUrl: String? = null
        var url: String? = null
        var title: String? = null
    }
}
