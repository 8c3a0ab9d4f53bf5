/*
 * Starts two third-party flows. deliverAppId hands the application's app id to the caller's
 * Consumer. startMoku builds options from the logged-in user, the given oaid, the device IMEI and
 * fixed title and tab colors, then starts the Moku SDK. Neither method reports failure to its
 * caller.
 */
package com.seltalia.joypark.manager

import android.content.Context
import android.text.TextUtils
import com.fendasz.moku.planet.entity.MokuOptions
import com.fendasz.moku.planet.exception.MokuException
import com.fendasz.moku.planet.helper.MokuHelper
import com.fendasz.moku.planet.utils.PhoneInfoUtils
import com.seltalia.joypark.WenshuApplication
import io.reactivex.functions.Consumer

object MokuSdkManager {


    fun deliverAppId(context: Context, consumer: Consumer<String>) {
        // The context is unused; an exception thrown by the consumer is printed and swallowed.
        try {
            consumer.accept(WenshuApplication.appId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startMoku(context: Context, oaid: String) {
        val userId = UserManager.getInstance().userId
        // With no logged-in user, the SDK is never started and the method returns silently.
        if (TextUtils.isEmpty(userId)) {
            return
        }
        val options = MokuOptions().apply {
            putString("userId", userId)
            putString("appId", "")
            putString("appSecret", "")
            putString("oaid", oaid)
            putString("imei", PhoneInfoUtils.getInstance().getPhoneImeiNum(context))
            putInteger("cutInType", 0)

            putString("titleText", "蘑菇星球")
            putString("titleColor", "#AEC7B1")
            putString("statusBarColor", "#AEC7B1")
            putString("tabIndicatorColor", "#AEC7B1")
            putString("titleBackColor", "#ffffff")
            putString("titleTextColor", "#ffffff")
            putString("tabTextColor", "#D2E5CF")
            putString("tabSelectedTextColor", "#AEC7B1")
            putString("tabBackgroundColor", "#ffffff")
        }

        try {
            MokuHelper.startSdk(context, options)
        } catch (e: MokuException) {
            e.printStackTrace()
        }
    }
}
