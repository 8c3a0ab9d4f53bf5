/*
 * Lists the news tabs as title and channel id pairs. Each channel's feed address is built from the
 * host, the channel id and the app id.
 */
package com.seltalia.joypark.manager

import com.seltalia.joypark.adapter.PopupBean

/**
 * The news channels shown in the news tab, and the address of each channel's feed page on the
 * Baidu content union.
 */
object NewsLocalRepository {

    private const val CONTENT_HOST = "https://cpu.baidu.com"

    /** The app id the content union issues to the publisher; empty until one is issued. */
    private const val CONTENT_APP_ID = ""

    private val channels = listOf(
        "推荐" to "1022",
        "视频" to "1095",
        "娱乐" to "1001",
        "体育" to "1002",
        "财经" to "1006",
        "科技" to "1013"
    )

    /**
     * Joins the three parts with slashes; it does not check that channelId is one of the listed
     * channels.
     */
    fun buildBaiduUrl(channelId: String): String = "$CONTENT_HOST/$channelId/$CONTENT_APP_ID"

    /** A fresh list each call, so a caller may mark items without touching other callers. */
    fun getLocalNewsTabs(): List<PopupBean> = channels.map { PopupBean(it.first, it.second) }
}
