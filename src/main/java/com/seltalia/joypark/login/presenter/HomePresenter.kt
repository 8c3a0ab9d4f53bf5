/*
 * Fetches the home screen's data from the API and passes each result to the attached HomeView.
 * Every request goes through ApiManager.request(lifecycle) with a subscriber whose callbacks
 * return early once the view is detached, then hide the loading indicator and either show the data
 * on status 200 or toast the server message. The video and running-message loads stand alone. The
 * other three form a chain: loadUserInfo logs in by device, saves the user and calls
 * uploadDeviceInfo, and a successful upload in turn calls loadUserTask.
 */
package com.seltalia.joypark.login.presenter

import android.text.TextUtils
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.ShumeiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.mvp.view.HomeView
import com.seltalia.joypark.utils.DeviceUuidFactory
import com.seltalia.joypark.utils.ScreenUtils
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import java.util.HashMap

/**
 * desc：首页数据获取
 */
class HomePresenter : BasePresenter<HomeView>() {

    fun loadUserTask() {
        // Last step of the login chain; status 200 hands the task data to showUserTask, and a
        // network error reports onLoadFailed rather than a toast.
        ApiManager.request(lifecycle).call(apiService.taskMessages, object : BaseSubscriber<BaseResponse<UserTaskMsgBean>>() {

            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<UserTaskMsgBean>) {
                if (isViewDetached) return
                // hideLoading runs here and again in onComplete, so it can be called twice per
                // request.
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                if (status == 200) {
                    view.showUserTask(baseResponse.data)
                } else view.showToast(message)
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.onLoadFailed()
            }

        })
    }


    fun loadMainVideo() {
        view.showLoading("")
        ApiManager.request(lifecycle).call(apiService.getMainVideoMsg(), object : BaseSubscriber<BaseResponse<MainVideoMsgBean>>() {

            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<MainVideoMsgBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                if (status == 200) view.showMainVideo(baseResponse.data)
                else view.showToast(message)
            }

            // A failed video request shows no toast and only calls onRefreshComplete on the view.
            override fun onError(e: Throwable?) {
                if (isViewDetached) return
                view.hideLoading()
                view.onRefreshComplete()
            }

        })
    }


    fun loadHomeRunningMsg() {
        view.showLoading("")
        ApiManager.request(lifecycle).call(apiService.getHomeRuningMsg(), object : BaseSubscriber<BaseResponse<HomeRuningMsgBean>>() {

            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<HomeRuningMsgBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                if (status == 200) view.showHomeRunningMsg(baseResponse.data)
                else view.showToast(message)
            }

            // A failed running-message request puts the view into its empty state through onEmpty
            // instead of showing a message.
            override fun onError(e: Throwable?) {
                if (isViewDetached) return
                view.hideLoading()
                view.onEmpty()
            }
        })
    }

    fun uploadDeviceInfo() {
        view.showLoading("")
        val map = HashMap<String, Any>()
        val deviceInfo = DeviceInfo.getInstance()
        val mac = deviceInfo.macAddress
        // The MAC is sent twice: "AA:BB:CC:DD:EE:FF" goes out as "AABBCCDDEEFF" under "mac" and
        // unchanged under "mac1".
        map["mac"] = mac.replace(":", "")
        map["mac1"] = mac
        map["androidid"] = deviceInfo.getAndroidIdFromContext(null)
        map["imei"] = deviceInfo.deviceId2
        // The oaid key is left out of the map entirely when the value is null or empty, rather
        // than being sent blank.
        if (!TextUtils.isEmpty(WenshuApplication.oaid)){
            map["oaid"] = WenshuApplication.oaid
        }
        // The os value is "android-HarmonyOS" when isHarmonyOs is true and "android" otherwise.
        map["os"] = if(deviceInfo.isHarmonyOs) "android-HarmonyOS" else "android"
        map["model"] = deviceInfo.deviceDescription
        // Here the uuid goes into the map as returned by deviceUuid, whereas loadUserInfo sends
        // its toString() form under "device".
        map["uuid"] = DeviceUuidFactory().deviceUuid
        map["osversion"] = deviceInfo.osVersion
        map["appversion"] = deviceInfo.versionName

        map["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        map["widthPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).widthPixels
        map["heightPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).heightPixels

        ApiManager.request(lifecycle).call(apiService.uploadDeviceInfo(map), object : BaseSubscriber<BaseResponse<Any>>() {

            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<Any>) {
                if (isViewDetached) return
                view.hideLoading()
                // Only status 200 continues the chain to loadUserTask; any other status, or an
                // error, ends the flow after hiding the loading indicator, with no toast.
                if (baseResponse.status == 200) loadUserTask()
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
            }

        })
    }

    /**
     * Entry point of the chain: logs in with the shumeiId and the device uuid string, then on
     * success saves the user and re-uploads device info.
     */
    fun loadUserInfo() {
        val map = HashMap<String, Any>()
        map["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        map["device"] = DeviceUuidFactory().deviceUuid.toString()
        ApiManager.request(lifecycle).call(apiService.loginByDevice(map), object : BaseSubscriber<BaseResponse<UserBean>>() {

            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                val data = baseResponse.data
                if (status == 200) {
                    // A status of 200 with null data does nothing further, so no user is saved, no
                    // device info is uploaded and no toast appears.
                    data?.let {
                        UserManager.getInstance().saveUser(it)
                        //更新设备的用户绑定关系
                        uploadDeviceInfo()
                    }
                } else view.showToast(message)
            }

            // A login error only hides the loading indicator, so the user is not saved and neither
            // uploadDeviceInfo nor loadUserTask runs.
            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
            }

        })
    }

}
