/*
 * Gives every BasePresenter a one-line way to send a reward call through ApiManager bound to its
 * lifecycle; the meal, sign-in, walk and water presenters are each built on it.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.view.BaseView
import com.seltalia.library.net.neterror.BaseSubscriber
import io.reactivex.Observable

/**
 * Sends a call of the reward screens. While the view is attached, a 200 reply's data goes to
 * [onData] and any other reply's message is toasted; without [onData] the reply is not read.
 */
internal fun <V : BaseView, T> BasePresenter<V>.send(source: Observable<BaseResponse<T>>, onData: (V.(T) -> Unit)? = null) {
    ApiManager.request(lifecycle).call(source, object : BaseSubscriber<BaseResponse<T>>() {
        override fun onNext(t: BaseResponse<T>) {
            if (isViewDetached || onData == null) {
                return
            }
            if (t.status == 200) {
                // onData is an extension on the view, so a lambda such as { showMeal(it) } calls
                // view.showMeal with the reply's data.
                view.onData(t.data)
            } else {
                view.showToast(t.message)
            }
        }
    })
}
