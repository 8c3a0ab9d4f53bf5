/*
 * Each call asks a platform service afresh. When an answer cannot be had, the methods return false
 * or the UNKNOWN text.
 */
package com.seltalia.joypark.utils

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/** What the SIM slots hold. Values that cannot be read (no permission, old system) are "unknown". */
object SimUtils {
    private const val UNKNOWN = "unknown"

    @JvmStatic
    fun hasSimCard(context: Context, slot: Int): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false
        // Before API 26 only the default SIM's state can be read. Slot 0 therefore uses it, and
        // any other slot gets SIM_STATE_UNKNOWN, which is not READY.
        val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.getSimState(slot)
        else if (slot == 0) tm.simState else TelephonyManager.SIM_STATE_UNKNOWN
        return state == TelephonyManager.SIM_STATE_READY
    }

    /** The carrier name of the SIM in [slot]. */
    @JvmStatic
    fun getSimInfo(context: Context, slot: Int): String =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) UNKNOWN else try {
            val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            // An empty slot has no active subscription and gives the unknown text, as does a
            // missing carrier name.
            sm.getActiveSubscriptionInfoForSimSlotIndex(slot)?.carrierName?.toString() ?: UNKNOWN
        } catch (e: SecurityException) {
            // Reading subscriptions needs the phone-state permission; without it the call throws
            // SecurityException.
            UNKNOWN
        }

    /** The carrier name of the default SIM. */
    @JvmStatic
    fun getDefaultSimInfo(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return tm?.simOperatorName?.takeIf { it.isNotEmpty() } ?: UNKNOWN
    }
}
