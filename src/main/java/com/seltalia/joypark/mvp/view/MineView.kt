package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.BannerBean
import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.UserTaskMsgBean

/**
 * Mine screen callbacks; showMyInfo and showBanner may receive null.
 */
interface MineView : BaseView {
    fun showUserTask(bean : UserTaskMsgBean)
    fun onTaskComplete()
    fun showMyInfo(bean: MyInfo?)
    fun showBanner(bean: BannerBean?)
}
