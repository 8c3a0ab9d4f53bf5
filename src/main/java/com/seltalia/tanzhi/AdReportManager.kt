/*
 * Turns ad and in-app events into calls on AppInstallManager, either through sendEvent with a
 * fixed thirteen-argument layout or through reportLazyStatus with a small map. Every sendEvent
 * path first reads SCENE_ALL_FLAG from tray storage with a default of false, so nothing is sent
 * until that flag has been stored as true. reportEvent funnels into reportParsedEvent, which adds
 * a second gate, SCENE_FLAG, for numeric event types of 10 or more. reportAdStatus skips
 * SCENE_ALL_FLAG, is gated by per-format lazy flags that default to true, and goes through
 * sendReport.
 */
package com.seltalia.tanzhi

import android.text.TextUtils
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.utils.LogUtils

/**
 * 职责：
 * 1. 场景事件上报 (Scene Event)
 * 2. 广告状态上报 (Lazy Ad Status)
 * 3. 内部业务事件统计 (Internal Events)
 */
object AdReportManager {

    // --- 1. 基础上报方法 (Private) ---

    private fun sendReport(scene: Int, status: Int, errorCode: String, errorMsg: String) {
        // A fresh map is built on each call, and the keys scene, status, err_code and err_msg are
        // the only fields reportLazyStatus receives; status passes through unchanged.
        val scenceMap = HashMap<String, Any>()
        scenceMap["scene"] = scene
        scenceMap["status"] = status
        scenceMap["err_code"] = errorCode
        scenceMap["err_msg"] = errorMsg
        AppInstallManager.getInstance().reportLazyStatus(scenceMap)
    }

    // --- 2. 核心上报接口 ---

    /**
     * 行为上报 (场景)
     */
    fun reportSceneEvent(
        eventType: String? = "", adSource: String? = "", adType: String? = "",
        adcode: String? = "", adid: String? = "", ecpm: String? = "",
        gromoreAdSource: String? = "", duration: Long = 0,
        scene: String? = "", remark: String? = "",
        errorCode: String? = "", errorMsg: String? = ""
    ) {
        // A missing key counts as false and suppresses the event. The second sendEvent argument is
        // the fixed string "1", and the other fields pass through, as empty strings when the
        // caller omits them.
        if (!TrayPreferenceManager.getTrayStorage().getBoolean("SCENE_ALL_FLAG", false)) return

        AppInstallManager.getInstance().sendEvent(
            eventType, "1", adSource, adType, adcode, adid, ecpm, gromoreAdSource,
            errorCode, errorMsg, duration, scene, remark
        )
    }

    /**
     * Gromore 事件上报 (类型 4)
     */
    fun reportGromoreEvent4(
        inner1Event: String?, adSource: String?, adcode: String?, adid: String?,
        ecpm: String?, gromoreAdSource: String?, duration: Long, scene: String?, remark: String?,
        errorCode: String?, errorMsg: String?
    ) {
        if (!TrayPreferenceManager.getTrayStorage().getBoolean("SCENE_ALL_FLAG", false)) return

        // Same gate as reportSceneEvent, but the type slot is fixed to "4" and the ad type slot to
        // "GROMORE", so callers supply only the remaining fields.
        AppInstallManager.getInstance().sendEvent(
            inner1Event, "4", adSource, "GROMORE", adcode, adid, ecpm, gromoreAdSource,
            errorCode, errorMsg, duration, scene, remark
        )
    }

    /**
     * Gromore 事件上报 (类型 3)
     */
    fun reportGromoreEvent3(
        inner1Event: String?, adSource: String?, adcode: String?, adid: String?,
        ecpm: String?, gromoreAdSource: String?, duration: Long, scene: String?, remark: String?,
        errorCode: String?, errorMsg: String?
    ) {
        if (!TrayPreferenceManager.getTrayStorage().getBoolean("SCENE_ALL_FLAG", false)) return

        // Identical to reportGromoreEvent4 except that the type slot is "3".
        AppInstallManager.getInstance().sendEvent(
            inner1Event, "3", adSource, "GROMORE", adcode, adid, ecpm, gromoreAdSource,
            errorCode, errorMsg, duration, scene, remark
        )
    }

    /**
     * 通用内部事件上报
     */
    fun reportEvent(inner: String, duration: Long, scene: String, remark: String, eventType: String) {
        // Non-null wrapper that passes an empty error code and message, so it is subject to the
        // same flags and parsing as reportParsedEvent.
        reportParsedEvent(inner, duration, scene, remark, eventType, "", "")
    }

    /**
     * 带错误码的内部事件上报
     */
    fun reportParsedEvent(
        inner1Event: String?, duration: Long, scene: String?, remark: String?,
        eventType: String?, errorCode: String?, errorMsg : String?
    ) {
        // Every step sits inside the try, so a failure anywhere, including the storage reads or
        // sendEvent, is printed and dropped rather than reaching the caller.
        try {
            if (!TrayPreferenceManager.getTrayStorage().getBoolean("SCENE_ALL_FLAG", false)) return
            // Skipping a null or empty eventType here is what keeps the !! on the next line from
            // throwing.
            if (TextUtils.isEmpty(eventType)) return

            // toInt throws NumberFormatException for a non-numeric type such as "abc", and the
            // catch swallows it, so nothing is sent. For "5" only SCENE_ALL_FLAG applies. For
            // "704", SCENE_FLAG (default true) must also not have been stored as false.
            if (eventType!!.toInt() >= 10) {
                // 如果是 10+ 事件，且开关未开启，则不上报
                if (!TrayPreferenceManager.getTrayStorage().getBoolean("SCENE_FLAG", true)) return
            }

            // eventType goes in the third slot, and the second and fourth to eighth slots are left
            // empty.
            AppInstallManager.getInstance().sendEvent(
                inner1Event, "", eventType, "", "", "", "", "",
                errorCode, errorMsg, duration, scene, remark
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 广告结果上报
     */
    fun reportAdResult(
        eventType: String, adSource: String, adType: String, adcode: String, adid: String,
        ecpm: String, gromoreAdSource: String, errorCode: String, errorMsg: String,
        duration: Long, scene: String, remark: String
    ) {
        if (!TrayPreferenceManager.getTrayStorage().getBoolean("SCENE_ALL_FLAG", false)) return

        // The literal "1" goes first, then adType, eventType and adSource, followed by the
        // remaining fields in the same order as the other ad methods.
        AppInstallManager.getInstance().sendEvent(
            "1", adType, eventType, adSource, adcode, adid, ecpm, gromoreAdSource,
            errorCode, errorMsg, duration, scene, remark
        )
    }

    // --- 3. 广告状态上报 (Lazy) ---

    /**
     * 广告状态上报 (根据 AdType 自动分发)
     */
    fun reportAdStatus(adType: String, status: Int, errorCode: String = "", errorMsg: String = "") {
        // This log line is written on every call, even when the type is unknown or its flag
        // disables reporting.
        LogUtils.debug("AdReportManager", "adType=$adType  status=$status")
        // Maps the ad type string to the numeric scene given to sendReport: "0" to 0, "1" to 1,
        // "4" to 2 and "2" to 3. Each branch reads its own flag with default true, and any other
        // adType sends nothing. For example, adType "4" with FULL_LAZY unset sends scene 2.
        when (adType) {
            "2" -> if (TrayPreferenceManager.getTrayStorage().getBoolean("VEDIO_LAZY", true)) {
                sendReport(3, status, errorCode, errorMsg)
            }
            "4" -> if (TrayPreferenceManager.getTrayStorage().getBoolean("FULL_LAZY", true)) {
                sendReport(2, status, errorCode, errorMsg)
            }
            "0" -> if (TrayPreferenceManager.getTrayStorage().getBoolean("SPLASH_LAZY", true)) {
                sendReport(0, status, errorCode, errorMsg)
            }
            "1" -> if (TrayPreferenceManager.getTrayStorage().getBoolean("EXPRESS_LAZY", true)) {
                sendReport(1, status, errorCode, errorMsg)
            }
        }
    }

    // --- 4. 事件类型枚举 ---

    enum class EventType(val value: String) {
        // ShareSDK 相关
        EVENT_TYPE_SCENCE_SHARESDK_ONCREATE_NEW("704"),
        EVENT_TYPE_SCENCE_SHARESDK_ONKEEP_NEW("705"),

        // SH_CMT_IMP_...
        EVENT_TYPE_SH_CMT_IMP_REQUEST("800"),
        /**
         * Every value in this enum is a numeric string of 704 or more, so when one is passed as
         * eventType to reportParsedEvent it is also checked against SCENE_FLAG.
         */
        EVENT_TYPE_SH_CMT_IMP_SHOW("801"),
        EVENT_TYPE_SH_CMT_IMP_CLICK("802"),
        EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_START("803"),
        EVENT_TYPE_SH_CMT_IMP_DOWNLOAD_SUCCESS("804"),
        EVENT_TYPE_SH_CMT_IMP_INSTALL_FINISH("805"),
        EVENT_TYPE_SH_CMT_IMP_ACTIVATION("806"),
        EVENT_TYPE_SH_CMT_IMP_FAIL("807"),
        EVENT_TYPE_SH_CMT_IMP_LISTFAIL("808"),
        EVENT_TYPE_SH_CMT_IMP_H5("809"),
        EVENT_TYPE_SH_CMT_IMP_REQUEST_SUC("810"),
        EVENT_TYPE_SH_CMT_IMP_REQUEST_LIST_NULL("811"),
        EVENT_TYPE_SH_CMT_IMP_REQUEST_REPEAT("812"),
        EVENT_TYPE_SH_CMT_IMP_TASK_NOT_AVAILABLE("813"),
        EVENT_TYPE_SH_CMT_IMP_TASK_AVAILABLE("814"),

        // 我的页面 (SH_CMT_IMP_MY_PAGE_...)
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST("821"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_SHOW("822"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_CLICK("823"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_DOWNLOAD_START("824"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_DOWNLOAD_SUCCESS("825"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_INSTALL_FINISH("826"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_ACTIVATION("827"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_FAIL("828"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_LISTFAIL("829"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_H5("830"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_SUC("831"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_LIST_NULL("832"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_REQUEST_REPEAT("833"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_TASK_NOT_AVAILABLE("834"),
        EVENT_TYPE_SH_CMT_IMP_MY_PAGE_TASK_AVAILABLE("835"),

        // 提现页面 (SH_CMT_IMP_WITHDRAW_PAGE_...)
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST("841"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_SHOW("842"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_CLICK("843"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_DOWNLOAD_START("844"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_DOWNLOAD_SUCCESS("845"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_INSTALL_FINISH("846"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_ACTIVATION("847"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_FAIL("848"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_LISTFAIL("849"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_H5("850"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_SUC("851"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_LIST_NULL("852"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_REQUEST_REPEAT("853"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_TASK_NOT_AVAILABLE("854"),
        EVENT_TYPE_SH_CMT_IMP_WITHDRAW_PAGE_TASK_AVAILABLE("855"),

        // SYD_CMT_IMP_...
        EVENT_TYPE_SYD_CMT_IMP_REQUEST("860"),
        EVENT_TYPE_SYD_CMT_IMP_SHOW("861"),
        EVENT_TYPE_SYD_CMT_IMP_CLICK("862"),
        EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START("863"),
        EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS("864"),
        EVENT_TYPE_SYD_CMT_IMP_INSTALL_START("865"),
        EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH("866"),
        EVENT_TYPE_SYD_CMT_IMP_ACTIVATION("867"),
        EVENT_TYPE_SYD_CMT_IMP_FAIL("868"),

        // 穿山甲 Banner (900-905)
        EVENT_TYPE_CSJ_BANNER_ENTER("900"),
        /**
         * A new code added to any block must stay numeric, or reportParsedEvent will swallow the
         * parse failure and send nothing.
         */
        EVENT_TYPE_CSJ_BANNER_NET_FAIL("901"),
        EVENT_TYPE_CSJ_BANNER_NET_SUC("902"),
        EVENT_TYPE_CSJ_BANNER_DATA_NULL("903"),
        EVENT_TYPE_CSJ_BANNER_READY("904"),
        EVENT_TYPE_CSJ_BANNER_SUC("905")
    }
}
