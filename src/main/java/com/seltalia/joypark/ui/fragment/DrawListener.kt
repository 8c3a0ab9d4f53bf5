/*
 * Receives the content callbacks that the DP SDK sends for the draw video feed built in
 * DrawVideoFragment. Each override has an empty body, so page switches, playback changes, request
 * results, refresh completion and page state changes are taken in and ignored.
 */
package com.seltalia.joypark.ui.fragment

import com.bytedance.sdk.dp.DPPageState
import com.bytedance.sdk.dp.IDPDrawListener

class DrawListener : IDPDrawListener() {

    override fun onDPPageChange(position: Int) {//视频时候切换
    }

    override fun onDPVideoPlay(data: MutableMap<String, Any>?) {
        //视频播放
    }

    override fun onDPVideoPause(data: MutableMap<String, Any>?) {
        //视频暂停
    }

    override fun onDPVideoContinue(data: MutableMap<String, Any>?) {
        //视频继续播放
    }

    override fun onDPVideoOver(data: MutableMap<String, Any>?) {
        //视频播放结束
    }

    override fun onDPVideoCompletion(data: MutableMap<String, Any>?) {
        //视频自然播放完成
    }

    /**
     * The success payload arrives as a nullable list with one map per item and is not inspected
     * here.
     */
    override fun onDPRequestSuccess(data: MutableList<MutableMap<String, Any>>?) {
        //数据请求成功
    }

    override fun onDPRequestFail(code: Int, msg: String?, data: MutableMap<String, Any>?) {
        //数据请求失败
    }

    override fun onDPRefreshFinish() {
        //完成刷新（调用 refresh 或 refreshCurrentItem）
    }

    override fun onDPPageStateChanged(state: DPPageState?) {
        //视频播放的状态
    }

}
