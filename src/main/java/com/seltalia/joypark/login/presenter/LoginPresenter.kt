/*
 * Drives the login screen through a ShareView: SMS login, WeChat login, mobile binding and two
 * kinds of SMS code request. Each of these five methods shows loading, builds a string-keyed
 * parameter map and passes the matching apiService call to ApiManager.request(lifecycle) with an
 * anonymous BaseSubscriber. Every callback first checks isViewDetached, so nothing touches the
 * view once it is gone. Callbacks that touch the view then hide loading and either save the user
 * or toast the server message. After a successful WeChat login or mobile binding, uploadDeviceInfo
 * runs DeviceInfoTask, which reads the app list on an IO thread and sends the device report from
 * the UI thread.
 */
package com.seltalia.joypark.login.presenter

import android.text.TextUtils
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.ConsumerManager
import com.seltalia.joypark.manager.ShumeiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.mvp.view.ShareView
import com.seltalia.joypark.utils.DeviceUuidFactory
import com.seltalia.joypark.utils.ScreenUtils
import com.seltalia.joypark.utils.thread.AsyncTask
import com.seltalia.joypark.utils.thread.ThreadUtils
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import java.util.UUID

/**
 * view, lifecycle, apiService and isViewDetached are used unqualified here, so they are inherited
 * from BasePresenter.
 */
class LoginPresenter : BasePresenter<ShareView>() {
    /**
     * Logs in with a phone number and SMS code. Unlike wechatLogin and bindMobile, success here
     * neither uploads device info nor stores a consumer id.
     */
    fun loginBySms(mobile: String, smsCode: String) {
        view.showLoading("加载中...")
        val param: MutableMap<String, Any> = HashMap()
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        param["shumeiId"] = shumeiId
        param["mobile"] = mobile
        param["smsCode"] = smsCode
        // The device id is the UUID from DeviceUuidFactory sent as a string; the same value goes
        // into the wechatLogin and bindMobile requests.
        val device = DeviceUuidFactory().deviceUuid.toString()
        param["device"] = device
        ApiManager.request(lifecycle)
            .call(apiService.loginBySms(param), object : BaseSubscriber<BaseResponse<UserBean>>() {
                // onComplete and onError both hide loading, so the indicator clears whether the
                // stream ends normally or fails; onNext also hides it before reading the status.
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
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val status : Int = t.status
                    val message = t.message
                    val data = t.data
                    // Status 200 with data saves the user and dismisses the view, but 200 with
                    // null data does nothing more, leaving the view open with no message. Status
                    // 612 opens the share dialog with the mobile, the stored wxOpenid and data's
                    // toKeepAnAccount. Any other status toasts the server message; for example, a
                    // 500 reply shows t.message.
                    when (status) {
                        200 -> {
                            if (data != null) {
                                UserManager.getInstance().saveUser(data)
                                view.onDismiss()
                            }
                        }
                        612 -> {
                            view.showShareDialog(
                                mobile,
                                UserManager.getInstance().wxOpenid,
                                data?.toKeepAnAccount!!
                            )
                        }
                        else -> {
                            view.showToast(message)
                        }
                    }
                }
            })
    }

    /**
     * Logs in with the wxInfo string. firstValue and randomValue are not sent in this request;
     * they are only handed to uploadDeviceInfo after a successful reply.
     */
    fun wechatLogin(wxInfo: String, firstValue: String, randomValue: String) {
        view.showLoading("加载中...")
        val param: MutableMap<String, Any> = HashMap()
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        param["shumeiId"] = shumeiId
        val device = DeviceUuidFactory().deviceUuid.toString()
        param["device"] = device
        param["wxInfo"] = wxInfo
        // Colons are stripped from the MAC, so AA:BB:CC:11:22:33 is sent as AABBCC112233.
        param["mac"] = DeviceInfo.getInstance().macAddress.replace(":", "")
        ApiManager.request(lifecycle)
            .call(apiService.wechatLogin(param), object : BaseSubscriber<BaseResponse<UserBean>>() {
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
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    val data = t.data
                    // On 200 with data the order is: save the user, start the background device
                    // upload, store the consumer's pk_id as a string, then dismiss the view. A 200
                    // reply with null data skips all four silently.
                    if (status == 200) {
                        if (data != null) {
                            UserManager.getInstance().saveUser(data)
                            uploadDeviceInfo(firstValue, randomValue)
                            ConsumerManager.getInstance().saveConsumerId(data.consumer.pk_id.toString())
                            view.onDismiss()
                        }
                    } else {
                        view.showToast(message)
                    }
                }
            })
    }

    /**
     * Binds a phone number with an SMS code. It sends the same identifiers as wechatLogin plus
     * mobile and smsCode, and on success follows the same save, upload, consumer-id and dismiss
     * sequence.
     */
    fun bindMobile(mobile: String, smsCode: String, firstValue: String, randomValue: String) {
        view.showLoading("加载中...")
        val param: MutableMap<String, Any> = HashMap()
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        param["shumeiId"] = shumeiId
        param["mobile"] = mobile
        param["smsCode"] = smsCode
        val device = DeviceUuidFactory().deviceUuid.toString()
        param["device"] = device
        param["mac"] = DeviceInfo.getInstance().macAddress.replace(":", "")
        ApiManager.request(lifecycle)
            .call(apiService.bindMobile(param), object : BaseSubscriber<BaseResponse<UserBean>>() {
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
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    val data = t.data
                    if (status == 200) {
                        if (data != null) {
                            UserManager.getInstance().saveUser(data)
                            uploadDeviceInfo(firstValue, randomValue)
                            ConsumerManager.getInstance().saveConsumerId(data.consumer.pk_id.toString())
                            view.onDismiss()
                        }
                    } else {
                        view.showToast(message)
                    }
                }
            })
    }

    /**
     * Reads the installed app list off the UI thread, then reports it together
     * with the device details on the UI thread.
     */
    class DeviceInfoTask(
        private val deviceInfo: DeviceInfo,
        private val firstValue: String,
        private val randomValue: String,
        private val presenter: LoginPresenter
    ) : AsyncTask<String>("") {

        /**
         * Whatever is assigned to t here is what doInUIThread later sends as appPkgList.
         */
        override fun doInIOThread() {
            t = deviceInfo.userAppListJson
        }

        /**
         * Runs after the IO step. It assembles the full device report and calls recordAppInstall
         * with firstValue, randomValue and 1 before the upload request is made.
         */
        override fun doInUIThread() {
            val param: MutableMap<String, Any> = HashMap()
            val mac = deviceInfo.macAddress
            // Both forms of the MAC are sent: mac without colons and mac1 as read.
            param["mac"] = mac.replace(":", "")
            param["mac1"] = mac
            param["androidid"] = deviceInfo.getAndroidIdFromContext(null)
            param["imei"] = deviceInfo.deviceId2
            // TextUtils.isEmpty covers both null and empty, so in either case the oaid key is left
            // out of the map rather than sent blank.
            if (!TextUtils.isEmpty(WenshuApplication.oaid)) {
                param["oaid"] = WenshuApplication.oaid
            }
            // os reads android-HarmonyOS when deviceInfo reports HarmonyOS and plain android
            // otherwise.
            param["os"] = if (deviceInfo.isHarmonyOs) "android-HarmonyOS" else "android"
            param["model"] = deviceInfo.deviceDescription
            val deviceUuid: UUID = DeviceUuidFactory().deviceUuid
            // The UUID object itself goes into the map here, whereas the login requests put its
            // string form under device.
            param["uuid"] = deviceUuid
            param["osversion"] = deviceInfo.osVersion
            param["appversion"] = deviceInfo.versionName
            val shumeiId: String = ShumeiManager.getInstance().shumeiDeviceId
            param["shumeiId"] = shumeiId
            param["appPkgList"] = t.toString()
            param["widthPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).widthPixels
            param["heightPixels"] = ScreenUtils.getInstance(WenshuApplication.getContext()).heightPixels
            AppInstallManager.getInstance().recordAppInstall(firstValue, randomValue, 1)
            // The presenter's lifecycle and apiService are reached through the stored presenter,
            // because DeviceInfoTask is a nested class, not an inner class, and has no implicit
            // outer instance.
            ApiManager.request(presenter.lifecycle)
                .call(presenter.apiService.uploadDeviceInfo(param), DeviceInfoCallback(presenter))
        }

        /**
         * Each handler only returns when the view is detached and otherwise does nothing. The
         * upload's reply and any failure are never shown to the user.
         */
        class DeviceInfoCallback(private val presenter: LoginPresenter) : BaseSubscriber<BaseResponse<Any?>>() {
            override fun onComplete() {
                if (presenter.isViewDetached) {
                    return
                }
            }

            override fun onError(e: Throwable) {
                if (presenter.isViewDetached) {
                    return
                }
            }

            override fun onNext(t: BaseResponse<Any?>) {
                if (presenter.isViewDetached) {
                    return
                }
            }
        }
    }

    /**
     * ThreadUtils.execute hands the task off, so this returns before the app list is read or the
     * report is sent. In this class it is called only after a successful WeChat login or mobile
     * binding.
     */
    fun uploadDeviceInfo(firstValue: String, randomValue: String) {
        val deviceInfo = DeviceInfo.getInstance()
        ThreadUtils.execute(DeviceInfoTask(deviceInfo, firstValue, randomValue, this))
    }

    /**
     * Requests an SMS code with just the mobile. A 200 reply shows nothing, so only network errors
     * or non-200 statuses produce a toast.
     */
    fun sendSmsCode(mobile: String) {
        view.showLoading("")
        val param: MutableMap<String, Any> = HashMap()
        param["mobile"] = mobile
        ApiManager.request(lifecycle).call(
            apiService.sendSmsCode(param), object : BaseSubscriber<BaseResponse<Any?>>() {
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
                }

                override fun onNext(t: BaseResponse<Any?>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    if (status != 200) {
                        view.showToast(message)
                    }
                }
            }
        )
    }

    /**
     * Differs from sendSmsCode only in the request. It calls sendSmsCodeWithType and adds type set
     * to 1 and the shumeiDeviceId.
     */
    fun sendSmsCodeWithType(mobile: String) {
        view.showLoading("")
        val param: MutableMap<String, Any> = HashMap()
        param["mobile"] = mobile
        param["type"] = 1
        val shumeiId: String = ShumeiManager.getInstance().shumeiDeviceId
        param["shumeiId"] = shumeiId
        ApiManager.request(lifecycle).call(
            apiService.sendSmsCodeWithType(param),
            object : BaseSubscriber<BaseResponse<Any?>>() {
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
                }

                override fun onNext(t: BaseResponse<Any?>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    if (status != 200) {
                        view.showToast(message)
                    }
                }
            }
        )
    }
}
