/*
 * Loads the main screen's data into a MineView: task messages, the user's info and banners, plus a
 * device report and a device-based auto-login. Each method sends one request through
 * ApiManager.request(lifecycle) and handles it in an anonymous BaseSubscriber. Every callback that
 * touches the view first checks isViewDetached. autoLogin chains work: after a 200 reply with user
 * data it saves the user, then calls reportDeviceInfo and fetchMyInfo.
 */
package com.seltalia.joypark.login.presenter

import android.text.TextUtils
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.ShumeiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BannerBean
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.mvp.view.MineView
import com.seltalia.joypark.utils.DeviceUuidFactory
import com.seltalia.joypark.utils.ScreenUtils
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import java.util.UUID

/**
 * Background fetches for the main screen. None of these call showLoading, yet several hide it in
 * onComplete or onError.
 */
open class MainPresenter : BasePresenter<MineView>() {

    /**
     * Shows user tasks only on status 200, passing t.data as is, even when it is null. Any other
     * status shows nothing, and a network error only hides loading.
     */
    fun fetchTaskMessages() {
        ApiManager.request(lifecycle).call(
            apiService.taskMessages, object : BaseSubscriber<BaseResponse<UserTaskMsgBean>>() {
                override fun onComplete() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onError(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onNext(t: BaseResponse<UserTaskMsgBean>) {
                    if (isViewDetached) {
                        return
                    }
                    val status = t.status
                    if (status == 200) {
                        view.showUserTask(t.data)
                    }
                }
            }
        )
    }

    /**
     * Fetches the user's info with os set to android. A network error or non-200 status toasts and
     * calls onTaskComplete. Status 200 calls showMyInfo with t.data and does not call
     * onTaskComplete.
     */
    fun fetchMyInfo() {
        val param: MutableMap<String, Any> = HashMap()
        param["os"] = "android"
        ApiManager.request(lifecycle).call(
            apiService.myInfo(param), object : BaseSubscriber<BaseResponse<MyInfo>>() {
                override fun onComplete() {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onError(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showToast(e.message)
                    view.onTaskComplete()
                }

                override fun onNext(t: BaseResponse<MyInfo>) {
                    if (isViewDetached) {
                        return
                    }
                    val status = t.status
                    val message = t.message
                    if (status == 200) {
                        view.showMyInfo(t.data)
                    } else {
                        view.onTaskComplete()
                        view.showToast(message)
                    }
                }
            }
        )
    }

    /**
     * Requests banners with isShowYwhzGame set to true. The status is not checked, so any reply
     * whose data is non-null is passed to showBanner, and errors are dropped.
     */
    fun fetchBanner() {
        val param: MutableMap<String, Any> = HashMap()
        param["os"] = "android"
        param["isShowYwhzGame"] = true
        ApiManager.request(lifecycle).call(
            apiService.fetchBanner(param),
            object : BaseSubscriber<BaseResponse<BannerBean>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                }

                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                }

                override fun onNext(t: BaseResponse<BannerBean>) {
                    if (isViewDetached) return
                    t.data?.let {
                        view.showBanner(it)
                    }
                }
            }
        )
    }

    /**
     * Builds the same device fields as LoginPresenter's DeviceInfoTask except appPkgList, all on
     * the calling thread and without a recordAppInstall call. The reply and any error are ignored.
     */
    fun reportDeviceInfo() {
        val param: MutableMap<String, Any> = HashMap()
        val deviceInfo = DeviceInfo.getInstance()
        val mac = deviceInfo.macAddress
        param["mac"] = mac.replace(":", "")
        param["mac1"] = mac
        param["androidid"] = deviceInfo.getAndroidIdFromContext(null)
        param["imei"] = deviceInfo.deviceId2
        if (!TextUtils.isEmpty(WenshuApplication.oaid)) {
            param["oaid"] = WenshuApplication.oaid
        }
        param["os"] = if (deviceInfo.isHarmonyOs) "android-HarmonyOS" else "android"
        param["model"] = deviceInfo.deviceDescription
        val deviceUuid: UUID = DeviceUuidFactory().deviceUuid
        param["uuid"] = deviceUuid
        param["osversion"] = deviceInfo.osVersion
        param["appversion"] = deviceInfo.versionName
        val shumeiId: String = ShumeiManager.getInstance().shumeiDeviceId
        param["shumeiId"] = shumeiId
        param["widthPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).widthPixels
        param["heightPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).heightPixels
        ApiManager.request(lifecycle)
            .call(apiService.uploadDeviceInfo(param), object : BaseSubscriber<BaseResponse<Any?>>() {
                override fun onError(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                }
                override fun onComplete() {
                    if (isViewDetached) {
                        return
                    }
                }
                override fun onNext(t: BaseResponse<Any?>) {
                    if (isViewDetached) {
                        return
                    }
                }
            })
    }

    /**
     * Network failures and onComplete do nothing, so an auto-login that cannot reach the server is
     * silent. Only a non-200 reply shows a message.
     */
    fun autoLogin() {
        // Identifies the device only by shumeiDeviceId and the DeviceUuidFactory UUID string; no
        // mobile, code or wxInfo is sent.
        val param: MutableMap<String, Any> = HashMap()
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        param["shumeiId"] = shumeiId
        val device = DeviceUuidFactory().deviceUuid.toString()
        param["device"] = device
        ApiManager.request(lifecycle).call(
            apiService.loginByDevice(param), object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    val status = t.status
                    val message = t.message
                    val data = t.data
                    // On 200 with data, the user is saved before reportDeviceInfo and fetchMyInfo
                    // are called in turn; neither call uses the other's result. A 200 reply with
                    // null data does nothing.
                    if (status == 200) {
                        if (data != null) {
                            UserManager.getInstance().saveUser(data)
                            reportDeviceInfo()
                            fetchMyInfo()
                        }
                    } else {
                        view.showToast(message)
                    }
                }
            }
        )
    }
}
