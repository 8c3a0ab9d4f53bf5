/*
 * Makes two server calls: one sends the profile and, when the reply carries a user, stores it
 * through UserManager before telling the view; the other reads the user's task data and calls back
 * only on a full success.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.DrawcashBean
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.mvp.view.UserInfoView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Binds the WeChat profile to the signed-in account and reads the profile back.
 */
class EditUserPresenter : BasePresenter<UserInfoView>() {

    /**
     * Uploads the WeChat profile (WXInfo JSON) for openid; on success the returned user is saved.
     */
    fun editUserMsg(openid: String, wxInfo: String) {
        // Every reply path below that still has a view clears this loading state.
        view.showLoading("")
        val param: MutableMap<String, Any> = HashMap()
        param["openid"] = openid
        param["wxInfo"] = wxInfo
        ApiManager.request(lifecycle).call(apiService.editUserMsg(param), object : BaseSubscriber<BaseResponse<UserBean?>>() {
            // A network error shows its message; after detach it is dropped, because view would
            // throw.
            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onNext(t: BaseResponse<UserBean?>) {
                if (isViewDetached) return
                view.hideLoading()
                val data = t.data
                // Both checks must pass: a 200 with no data still shows the server's message and
                // saves nothing.
                if (t.status == 200 && data != null) {
                    // The user is saved before the view hears of success, so the view can read the
                    // updated user at once.
                    UserManager.getInstance().saveUser(data)
                    view.editUserMsgSuc()
                } else {
                    view.showToast(t.message)
                }
            }
        })
    }

    fun getUserTaskMsg() {
        // No loading state and no error handling here: a failed call or a non-200 reply leaves the
        // view untouched.
        ApiManager.request(lifecycle).call(apiService.userInfo, object : BaseSubscriber<BaseResponse<DrawcashBean?>>() {
            override fun onNext(t: BaseResponse<DrawcashBean?>) {
                if (isViewDetached) return
                val data = t.data
                if (t.status == 200 && data != null) view.getUserTaskMsgSuc(data)
            }
        })
    }
}
