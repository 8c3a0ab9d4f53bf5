package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.DrawcashBean

interface UserInfoView : BaseView {
   /**
    * Called with the profile read back; editUserMsgSuc carries no data.
    */
   fun getUserTaskMsgSuc(bean : DrawcashBean)
   fun editUserMsgSuc()
}
