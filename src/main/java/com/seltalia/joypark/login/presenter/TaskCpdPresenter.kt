/*
 * Runs the download-trial calls for two kinds of screen with one presenter typed on BaseView.
 * fetchTasks and reportOutNetIp serve a CpdView and loadCpdTasks serves a TaskCpdView, and each
 * casts the attached view to the type it needs. Replies are ignored once the view is detached.
 * Failures of the materials and history calls end the screen's wait instead of showing a message.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.CpdBean
import com.seltalia.joypark.mvp.model.CpdModelBean
import com.seltalia.joypark.mvp.model.TaskCpdBean
import com.seltalia.joypark.mvp.view.BaseView
import com.seltalia.joypark.mvp.view.CpdView
import com.seltalia.joypark.mvp.view.TaskCpdView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import okhttp3.ResponseBody

/**
 * The download-trial (CPD) calls: the daily picks (a CpdView) and the history list (a TaskCpdView).
 */
class TaskCpdPresenter : BasePresenter<BaseView>() {

    /** The quota and reward of today's picks → CpdView.showCpdInfo. */
    fun fetchTasks() {
        ApiManager.request(lifecycle).call(apiService.cpdInfo, object : BaseSubscriber<BaseResponse<CpdBean>>() {
            override fun onNext(t: BaseResponse<CpdBean>) {
                // The return inside the if leaves onNext while the view is detached; otherwise the
                // cast requires the attached view to be a CpdView.
                val view = if (isViewDetached) return else view as CpdView
                if (t.status == 200) view.showCpdInfo(t.data) else view.showToast(t.message)
            }

            override fun onError(e: Throwable?) {
                // Errors arrive already mapped by ApiManager.toError, so the toast shows one of
                // its user-facing messages or the HTTP code.
                if (!isViewDetached) view.showToast(e?.message)
            }
        })
    }

    /** One batch of task materials for this network address → CpdView.showCpdModel, or onCpdComplete when none. */
    fun reportOutNetIp(outNetIp: String?) {
        // A null address is sent as an empty string, so the "ip" key is always in the body.
        val params = hashMapOf<String, Any?>("ip" to (outNetIp ?: ""))
        ApiManager.request(lifecycle).call(apiService.getCpdMaterials(params), object : BaseSubscriber<BaseResponse<CpdModelBean.DataBean>>() {
            override fun onNext(t: BaseResponse<CpdModelBean.DataBean>) {
                val view = if (isViewDetached) return else view as CpdView
                // A 200 reply with no data ends the batch the same way an error does.
                if (t.status == 200 && t.data != null) view.showCpdModel(t.data) else view.onCpdComplete()
            }

            override fun onError(e: Throwable?) {
                if (!isViewDetached) (view as CpdView).onCpdComplete()
            }
        })
    }

    /** Calls a tracking link; nothing is read from the reply. */
    fun reportUrl(url: String) {
        ApiManager.request(lifecycle).call(apiService.hitUrl(url), object : BaseSubscriber<ResponseBody>() {
            // Closing the body releases its connection, since the reply is never read.
            override fun onNext(t: ResponseBody) = t.close()
        })
    }

    /** The installed trial apps → TaskCpdView.onTaskCpdLoaded; a failure only ends the refresh. */
    fun loadCpdTasks() {
        ApiManager.request(lifecycle).call(apiService.cpdHistory, object : BaseSubscriber<BaseResponse<TaskCpdBean>>() {
            override fun onNext(t: BaseResponse<TaskCpdBean>) {
                val view = if (isViewDetached) return else view as TaskCpdView
                val data = t.data
                // data is read once into a local, so the null check covers the same value that is
                // passed on.
                if (t.status == 200 && data != null) view.onTaskCpdLoaded(data) else view.onTasksUpdated()
            }

            override fun onError(e: Throwable?) {
                if (!isViewDetached) (view as TaskCpdView).onTasksUpdated()
            }
        })
    }
}
