/*
 * Serves a StationView by fetching the user's info and task messages, reporting device details,
 * submitting carrier values and logging in by device id. Each action is one lifecycle-bound
 * request, and its result reaches the view only while the view is attached. Status 200 marks
 * success. loginByDevice saves the returned user and then triggers loadUserInfo and
 * uploadDeviceInfo. submitCarrierValue also reloads user info on success unless value is "3".
 * submitStationDrainage reuses the same carrier endpoint with a fixed value and, on success, hands
 * the caller's bean back to the view.
 */
package com.seltalia.joypark.login.presenter

import android.text.TextUtils
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.manager.ShumeiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.StationDrainageBean
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.mvp.view.StationView
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.utils.DeviceUuidFactory
import com.seltalia.joypark.utils.ScreenUtils
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.library.net.neterror.Throwable
import com.seltalia.library.net.neterror.BaseSubscriber

class UserPresenter : BasePresenter<StationView>() {

    fun loadUserInfo() {
        val params = HashMap<String, Any?>()
        // isAndroid10 is derived as in TaskPresenter.loadTurntable: it is true exactly when
        // deviceId2 is null or empty.
        params["isAndroid10"] = TextUtils.isEmpty(DeviceInfo.getInstance().deviceId2 )

        ApiManager.request(lifecycle).call(apiService.myInfo(params), object : BaseSubscriber<BaseResponse<MyInfo>>() {
            override fun onError(e: Throwable?) {
                if (isViewDetached) {
                    return
                }
                // Both failure paths, a thrown error and a non-200 status, show a toast and then
                // call view.onRefresh; a success calls only showMyInfo.
                view.showToast(e!!.message)
                view.onRefresh()
            }

            override fun onNext(baseResponse: BaseResponse<MyInfo>) {
                if (isViewDetached) {
                    return
                }

                val status = baseResponse.status
                val message = baseResponse.message

                if (status == 200) {
                    view.showMyInfo(baseResponse.data)
                } else {
                    view.showToast(message)
                    view.onRefresh()
                }
            }

            override fun onComplete() {
                if (isViewDetached) {
                }
            }
        })
    }


    /** 获取任务消息 */
    fun loadTaskMessages() {
        // Same request as TaskPresenter.loadTaskMessages, but this version never touches the
        // loading indicator and only shows the task or a toast.
        ApiManager.request(lifecycle).call(apiService.taskMessages, object : BaseSubscriber<BaseResponse<UserTaskMsgBean?>>() {
            override fun onError(e: Throwable) {
                if (isViewDetached) {
                }
            }

            override fun onNext(baseResponse: BaseResponse<UserTaskMsgBean?>) {
                if (isViewDetached) {
                    return
                }
                val status = baseResponse.status
                val message = baseResponse.message
                if (status == 200) {
                    // A 200 with null data throws at this non-null cast.
                    view.showUserTask(baseResponse.data as UserTaskMsgBean)
                } else {
                    view.showToast(message)
                }
            }

            override fun onComplete() {
                if (isViewDetached) {
                }
            }

        })
    }

    /**
     * Sends the same identifier set as TaskPresenter.uploadDeviceInfo plus the screen width and
     * height in pixels; every callback ignores the outcome.
     */
    fun uploadDeviceInfo() {
        val params = HashMap<String, Any?>()
        val deviceInfo = DeviceInfo.getInstance()
        val macRaw = deviceInfo.macAddress
        params["mac"] = macRaw.replace(":", "")
        params["mac1"] = macRaw
        params["androidid"] = deviceInfo.getAndroidIdFromContext( null )
        params["imei"] = deviceInfo.deviceId2
        if (!TextUtils.isEmpty(WenshuApplication.oaid)) {
            params["oaid"] = WenshuApplication.oaid
        }
        params["os"] = if (deviceInfo.isHarmonyOs) "android-HarmonyOS" else "android"
        params["model"] = deviceInfo.deviceDescription
        params["uuid"] = DeviceUuidFactory().deviceUuid
        params["osversion"] = deviceInfo.osVersion
        params["appversion"] = deviceInfo.versionName
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        // ScreenUtils.getInstance is called once for each dimension, with the application context.
        params["widthPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).widthPixels
        params["heightPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).heightPixels

        ApiManager.request(lifecycle)
            .call(apiService.uploadDeviceInfo(params), object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onError(e: Throwable) {
                    if (isViewDetached) {
                    }
                }

                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                    }
                }

                override fun onComplete() {
                    if (isViewDetached) {
                    }
                }

            })
    }

    fun submitCarrierValue(carrierType: String, value: String, key: String) {
        val params = HashMap<String, Any?>()
        params["carrierType"] = carrierType
        params["value"] = value
        // key is left out when empty, so the server then sees only carrierType and value.
        if (!TextUtils.isEmpty(key)) {
            params["key"] = key
        }
        ApiManager.request(lifecycle)
            .call(apiService.submitCarrier(params), object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onError(e: Throwable) {
                    if (isViewDetached) {
                    }
                }

                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                        return
                    }
                    val status = baseResponse.status
                    // A successful submit reloads user info unless value is exactly "3": value "2"
                    // with status 200 triggers loadUserInfo, value "3" does not. Errors and
                    // non-200 statuses stay silent.
                    if (status == 200 && value != "3") {
                        loadUserInfo()
                    }
                }

                override fun onComplete() {
                    if (isViewDetached) {
                    }
                }

            })
    }

    fun loginByDevice() {
        val params = HashMap<String, Any?>()
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        ApiManager.request(lifecycle).call(apiService.loginByDevice(params), object : BaseSubscriber<BaseResponse<UserBean?>>() {
            override fun onNext(baseResponse: BaseResponse<UserBean?>) {
                if (isViewDetached) {
                    return
                }
                val status = baseResponse.status
                val message = baseResponse.message
                val data = baseResponse.data
                if (status == 200) {
                    // A 200 with null data skips saving and both follow-up calls, with no toast.
                    data?.let {
                        UserManager.getInstance().saveUser(it)

                        // 获取用户数据
                        loadUserInfo()
                        // 设备上报到后台
                        uploadDeviceInfo()
                    }
                } else {
                    view.showToast(message)
                }
            }

            override fun onComplete() {
            }

            // A failed login is shown to the view.
            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.showToast(e.message)
            }
        })
    }


    /**
     * Posts to the same endpoint as submitCarrierValue, but value is fixed at the integer 6 rather
     * than a caller's string. drainageBean is never sent; it is only echoed back to the view.
     */
    fun submitStationDrainage(carrierType: String, key: String, drainageBean: StationDrainageBean?) {
        val params = HashMap<String, Any?>()
        params["carrierType"] = carrierType
        params["value"] = 6
        if (!TextUtils.isEmpty(key)) {
            params["key"] = key
        }
        ApiManager.request(lifecycle)
            .call(apiService.submitCarrier(params), object : BaseSubscriber<BaseResponse<Any?>>() {
                override fun onError(e: Throwable) {
                    if (isViewDetached) {
                    }
                }

                override fun onNext(baseResponse: BaseResponse<Any?>) {
                    if (isViewDetached) {
                        return
                    }
                    val status = baseResponse.status
                    if (status == 200) {
                        // drainageBean reaches the view only on status 200, and it can be null
                        // because the parameter is nullable.
                        view.showStationDrainage(drainageBean)
                    }
                }

                override fun onComplete() {
                    if (isViewDetached) {
                    }
                }

            })
    }
}
