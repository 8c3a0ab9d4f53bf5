// Stand-in for the Moku task-wall SDK: reads the device's IMEI where the system allows it.
package com.fendasz.moku.planet.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

class PhoneInfoUtils private constructor() {

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getPhoneImeiNum(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId ?: ""
    } catch (e: SecurityException) {
        ""
    }

    companion object {
        private val instance = PhoneInfoUtils()
        @JvmStatic
        fun getInstance() = instance
    }
}
