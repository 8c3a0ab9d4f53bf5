/*
 * Declares callbacks for main-video and running-message beans, plus no-argument signals for empty
 * results and load completion.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean

interface VideoView : BaseView {
    fun showMainVideo(bean: MainVideoMsgBean)
    fun showHomeRunningMsg(bean: HomeRuningMsgBean)
    fun onEmpty()
    fun onLoadComplete()
}
