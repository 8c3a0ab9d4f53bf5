/*
 * Receives the ad callbacks that the DP SDK sends for the draw video feed built in
 * DrawVideoFragment. Every override has an empty body, so request, fill, show, click and playback
 * events are accepted and dropped, and the nullable map passed to each is never read.
 */
package com.seltalia.joypark.ui.fragment

import com.bytedance.sdk.dp.IDPAdListener

class DrawAdListener : IDPAdListener() {
    override fun onDPAdPlayStart(map: MutableMap<String, Any>?) {
        //广告视频播放开始
    }

    override fun onDPAdPlayContinue(map: MutableMap<String, Any>?) {
        //广告视频播放继续
    }

    override fun onDPAdPlayPause(map: MutableMap<String, Any>?) {
        //广告视频播放暂停
    }

    override fun onDPAdPlayComplete(map: MutableMap<String, Any>?) {
        //广告视频播放完毕
    }

    override fun onDPAdClicked(map: MutableMap<String, Any>?) {
        //广告被点击
    }

    override fun onDPAdShow(map: MutableMap<String, Any>?) {
        //广告展示
    }

    override fun onDPAdRequest(map: MutableMap<String, Any>?) {
        //广告开始请求
    }

    override fun onDPAdRequestSuccess(map: MutableMap<String, Any>?) {
        //广告请求成功
    }

    /**
     * The error code and message are not logged or passed on, so a failed ad request has no effect
     * on the feed from this class.
     */
    override fun onDPAdRequestFail(
        code: Int,
        message: String?,
        map: MutableMap<String, Any>?
    ) {//广告请求失败
    }

    override fun onDPAdFillFail(map: MutableMap<String, Any>?) {
        //广告填充失败
    }
}
