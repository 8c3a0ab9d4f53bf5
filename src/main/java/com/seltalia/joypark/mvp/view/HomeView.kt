/*
 * Declares callbacks that receive video, user-task and running-message beans, plus three
 * no-argument signals for empty results, load failure and refresh completion.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean

interface HomeView : BaseView {
    fun showMainVideo(bean: MainVideoMsgBean)
    fun showUserTask(bean: UserTaskMsgBean)
    fun showHomeRunningMsg(bean: HomeRuningMsgBean)
    fun onEmpty()
    fun onLoadFailed()
    fun onRefreshComplete()
}
