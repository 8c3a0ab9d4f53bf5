/*
 * Drives a turntable and task screen through a TurnView by sending one lifecycle-bound request per
 * public method and passing each BaseResponse to the view only while it is still attached. A
 * status of 200 is the success test in every method. A non-200 status becomes a toast in
 * transferToOther, loadTaskMessages, loginByDevice and clickTurn, and is ignored in loadTurntable
 * and uploadDeviceInfo. loginByDevice starts the chain: on a 200 with non-null user data it saves
 * the user and then fires loadTurntable and uploadDeviceInfo, so those two calls run only after a
 * user has been stored.
 */
package com.seltalia.joypark.login.presenter

import android.text.TextUtils
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.manager.ShumeiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.ClickTurnBean
import com.seltalia.joypark.mvp.model.TurnBean
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.mvp.view.TurnView
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.utils.DeviceUuidFactory
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.library.net.neterror.Throwable
import com.seltalia.library.net.neterror.BaseSubscriber

class TaskPresenter : BasePresenter<TurnView>() {

    /**
     * Only a failure (an error status or a failed request) is visible to the view. A 200 response
     * has no effect.
     */
    fun transferToOther(toOtherKey: String) {
        val params = HashMap<String, Any?>()
        // The key goes to the server as the only field, under toOther.
        params["toOther"] = toOtherKey
        // Each callback checks isViewDetached first, because the response can arrive after the
        // view has gone and nothing should be pushed to it then.
        ApiManager.request(lifecycle).call(apiService.transferToOther(params), object : BaseSubscriber<BaseResponse<Any>>() {
            override fun onError(e: Throwable) {
                if (isViewDetached) {
                    return
                }
                // Shows the message of the network layer's Throwable, not the server's message
                // field.
                view.showToast(e.message)
            }

            override fun onNext(baseResponse: BaseResponse<Any>) {
                if (isViewDetached) {
                    return
                }

                val status = baseResponse.status
                val message = baseResponse.message

                if (status == 200) {

                } else {
                    view.showToast(message)
                }
            }

            override fun onComplete() {
            }
        })
    }


    /**
     * hideLoading runs from both onError and onComplete, so the indicator clears however the
     * stream ends; this method never calls showLoading itself.
     */
    fun loadTaskMessages() {
        ApiManager.request(lifecycle).call(apiService.taskMessages, object : BaseSubscriber<BaseResponse<UserTaskMsgBean?>>() {
            override fun onError(e: Throwable) {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onNext(t: BaseResponse<UserTaskMsgBean?>) {
                if (isViewDetached) {
                    return
                }
                val status = t.status
                val message = t.message
                if (status == 200) {
                    // On status 200, data is cast to non-null UserTaskMsgBean, so a 200 with null
                    // data throws at this cast instead of reaching the view.
                    view.showUserTask(t.data as UserTaskMsgBean)
                } else {
                    view.showToast(message)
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


    fun loadTurntable() {
        val params = HashMap<String, Any?>()
        // isAndroid10 comes from whether deviceId2 is empty, not from the OS version: a null or
        // empty deviceId2 sends true, and any non-empty value sends false.
        params["isAndroid10"] = TextUtils.isEmpty(DeviceInfo.getInstance().deviceId2 )

        ApiManager.request(lifecycle).call(apiService.getTurntable(params), object : BaseSubscriber<BaseResponse<TurnBean>>() {
            override fun onError(e: Throwable) {
                if (isViewDetached) {
                }
            }

            override fun onNext(baseResponse: BaseResponse<TurnBean>) {
                if (isViewDetached) {
                    return
                }

                val status = baseResponse.status

                // A non-200 status or an error leaves the view unchanged, with no toast for the
                // turntable.
                if (status == 200) {
                    view.showTurn(baseResponse.data)
                }
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Gathers device identifiers from DeviceInfo and related helpers into one map and posts it;
     * every callback ignores the result.
     */
    fun uploadDeviceInfo() {
        val params = HashMap<String, Any?>()
        val deviceInfo = DeviceInfo.getInstance()
        val macRaw = deviceInfo.macAddress
        // The MAC is sent twice, with colons stripped under mac (for example aa:bb:cc:dd:ee:ff
        // becomes aabbccddeeff) and unchanged under mac1.
        params["mac"] = macRaw.replace(":", "")
        params["mac1"] = macRaw
        params["androidid"] = deviceInfo.getAndroidIdFromContext(null)
        params["imei"] = deviceInfo.deviceId2
        // The oaid key is left out of the map when the application's oaid is null or empty, rather
        // than sent blank.
        if (!TextUtils.isEmpty(WenshuApplication.oaid)) {
            params["oaid"] = WenshuApplication.oaid
        }
        // os is one of two fixed strings, chosen by deviceInfo.isHarmonyOs.
        params["os"] = if (deviceInfo.isHarmonyOs) "android-HarmonyOS" else "android"
        params["model"] = deviceInfo.deviceDescription
        params["uuid"] = DeviceUuidFactory().deviceUuid
        params["osversion"] = deviceInfo.osVersion
        params["appversion"] = deviceInfo.versionName
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId

        ApiManager.request(lifecycle)
            .call(apiService.uploadDeviceInfo(params), object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onError(e: Throwable) {
                    if (isViewDetached) {
                    }
                }

                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                        return
                    }

                    val status = baseResponse.status
                    if (status == 200) {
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
        // device is the string form of the same DeviceUuidFactory property that uploadDeviceInfo
        // sends as uuid.
        params["device"] = DeviceUuidFactory().deviceUuid.toString()
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        ApiManager.request(lifecycle).call(apiService.loginByDevice(params), object : BaseSubscriber<BaseResponse<UserBean?>>() {
            override fun onNext(t: BaseResponse<UserBean?>) {
                if (isViewDetached) {
                    return
                }
                val status = t.status
                val message = t.message
                val data = t.data
                if (status == 200) {
                    // A 200 with null data does nothing: no user is saved, no follow-up call runs
                    // and no toast appears.
                    data?.let {
                        UserManager.getInstance().saveUser(it)

                        // These two requests start only after saveUser and are launched back to
                        // back without waiting for each other.
                        loadTurntable()
                        uploadDeviceInfo()
                    }
                } else {
                    view.showToast(message)
                }
            }

            // A failed login is shown to the view.
            override fun onError(t: Throwable) {
                if (isViewDetached) return
                view.showToast(t.message)
            }

            override fun onComplete() {
            }
        })
    }

    /** Asks the server to draw a spin's prize; no spin granted hands the view null. */
    fun clickTurn() {
        // Sends an empty parameter map, and this subscriber has no onComplete override.
        ApiManager.request(lifecycle).call(apiService.clickTurn(HashMap()), object : BaseSubscriber<BaseResponse<ClickTurnBean>>() {
            override fun onError(e: Throwable?) {
                // On error the view gets showClickTurn(null) with no toast, the same result as a
                // non-200 response except for the toast.
                if (!isViewDetached) view.showClickTurn(null)
            }

            override fun onNext(t: BaseResponse<ClickTurnBean>) {
                if (isViewDetached) return
                if (t.status != 200) view.showToast(t.message)
                // For example, status 500 toasts the message and then calls showClickTurn(null),
                // while status 200 passes t.data, which is itself handed on unchecked.
                view.showClickTurn(if (t.status == 200) t.data else null)
            }
        })
    }
}
