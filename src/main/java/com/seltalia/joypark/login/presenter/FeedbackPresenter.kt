/*
 * Sends one call with a two-field body; the view shows loading while it runs, and a reply that
 * arrives after detach is ignored.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.view.SimpleView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Sends the user's feedback; a 200 tells the view, any other answer shows the server's message.
 */
class FeedbackPresenter : BasePresenter<SimpleView>() {

    fun submitFeedback(type: String, content: String) {
        // Cleared on every reply below, success or not, while the view is still attached.
        view.showLoading("")
        val param: MutableMap<String, Any> = HashMap()
        param["type"] = type
        param["content"] = content
        ApiManager.request(lifecycle).call(apiService.submitFeedback(param), object : BaseSubscriber<BaseResponse<Any?>>() {
            override fun onError(e: Throwable) {
                // view would throw once detached, so a late reply stops here.
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onNext(t: BaseResponse<Any?>) {
                if (isViewDetached) return
                view.hideLoading()
                // Only a 200 counts as sent.
                if (t.status == 200) {
                    view.onDataLoaded()
                } else {
                    view.showToast(t.message)
                }
            }
        })
    }
}
