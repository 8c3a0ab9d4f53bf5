/*
 * Loads withdrawal data for a WithdrawView: it shows a loading indicator, sends one
 * lifecycle-bound request, and then passes the WithdrawBean to the view on status 200 or toasts
 * the server message otherwise.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.WithdrawBean
import com.seltalia.joypark.mvp.view.WithdrawView
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.library.net.neterror.Throwable
import com.seltalia.library.net.neterror.BaseSubscriber

class WithdrawPresenter : BasePresenter<WithdrawView>() {

    fun loadWithdraw() {
        // showLoading runs before the request, and hideLoading is called from onError, onNext and
        // onComplete, so the indicator clears however the stream ends, even if that means hiding
        // it more than once.
        view.showLoading("")
        ApiManager.request(lifecycle).call(apiService.withdraw, object : BaseSubscriber<BaseResponse<WithdrawBean>>() {
            override fun onError(e: Throwable?) {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onNext(t: BaseResponse<WithdrawBean>) {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()

                if (t.status == 200) {
                    view.showWithdraw(t.data)
                } else {
                    view.showToast(t.message)
                }
            }

            override fun onComplete() {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }
        })
    }
}
