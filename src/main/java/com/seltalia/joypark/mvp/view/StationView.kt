package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.StationDrainageBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean

/**
 * Station screen callbacks; showStationDrainage and showMyInfo may receive null.
 */
interface StationView  : BaseView{
    fun showStationDrainage(bean: StationDrainageBean?)
    fun showUserTask(bean : UserTaskMsgBean)
    fun onRefresh()
    fun showMyInfo(bean: MyInfo?)
}
