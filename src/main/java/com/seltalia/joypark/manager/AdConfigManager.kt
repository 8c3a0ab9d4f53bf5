/*
 * Stores ad unit ids and ad display settings in tray storage and reads them back. saveAdConfig
 * writes the server app id, then passes the id bean to saveAdcodes. saveAdcodes keeps two parallel
 * key sets, one with a NEW_ prefix and one without, and picks which set to write from the
 * IS_USE_NEW_ID flag. Every id getter reads that same flag through isNewIdInUse, so reads and
 * writes stay on one set. A getter returns a placeholder default when its key was never written.
 */
package com.seltalia.joypark.manager

import android.app.Application
import android.text.TextUtils
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.mvp.model.GroAdcodeBean
import com.seltalia.joypark.mvp.model.GromoreFlagBean

object AdConfigManager {

    fun init(application: Application) {
        AdSdkHelper.init(application)
    }


    /**
     * Each save helper writes to the NEW_-prefixed key when isUseNew is true and to the plain key
     * otherwise. isUseNew must match what isNewIdInUse will return, or the getters will not see
     * the id.
     */
    private fun saveFullId(changeId: String, isUseNew: Boolean) {
        if (isUseNew) {
            TrayPreferenceManager.getTrayStorage().putString("NEW_IN_COMMON_FULL_ID", changeId)
        } else {
            TrayPreferenceManager.getTrayStorage().putString("IN_COMMON_FULL_ID", changeId)
        }
    }

    private fun saveNewInterstitialId(changeId: String, isUseNew: Boolean) {
        if (isUseNew) {
            TrayPreferenceManager.getTrayStorage().putString("NEW_IN_COMMON_NEW_INTERSTITIALID", changeId)
        } else {
            TrayPreferenceManager.getTrayStorage().putString("IN_COMMON_NEW_INTERSTITIALID", changeId)
        }
    }

    private fun saveExpressId(changeId: String, isUseNew: Boolean) {
        if (isUseNew) {
            TrayPreferenceManager.getTrayStorage().putString("NEW_IN_MONEY_EXPRESS_ID", changeId)
        } else {
            TrayPreferenceManager.getTrayStorage().putString("IN_MONEY_EXPRESS_ID", changeId)
        }
    }

    private fun saveSplashId(changeId: String, isUseNew: Boolean) {
        if (isUseNew) {
            TrayPreferenceManager.getTrayStorage().putString("NEW_IN_MONEY_SPLASH_ID", changeId)
        } else {
            TrayPreferenceManager.getTrayStorage().putString("IN_MONEY_SPLASH_ID", changeId)
        }
    }

    private fun saveVideoId(changeId: String, isUseNew: Boolean) {
        if (isUseNew) {
            TrayPreferenceManager.getTrayStorage().putString("NEW_IN_MONEY_VIDEO_ID", changeId)
        } else {
            TrayPreferenceManager.getTrayStorage().putString("IN_MONEY_VIDEO_ID", changeId)
        }
    }

    //存储appid
    private fun saveTtAdId(changeId: String) {
        TrayPreferenceManager.getTrayStorage().putString("SERVER_TT_AD_ID", changeId)
    }

    /*
    * 缓存服务器返回的广告Id
    * */
    private fun saveAdcodes(adcodes: GroAdcodeBean) {
        /*
        * 服务器返回的是新ID：为了兼容：改变IS_USE_NEW_ID的值
        * */
        var isUseNew = isNewIdInUse()
        // This runs after saveTtAdId, so getTtAdId already returns the id passed to saveAdConfig.
        // Example: a stored flag of false gives isUseNew true. If the ids differ, the flag becomes
        // true, the getters switch to the plain keys, and isUseNew turns false, so the ids below
        // land there too. Each later call with differing ids flips the set again.
        if (!TextUtils.equals(AdSdkHelper.ttId, getTtAdId())) {
            // isUseNew is the inverse of the stored flag, so storing it flips the set the getters read.
            TrayPreferenceManager.getTrayStorage().putBoolean("IS_USE_NEW_ID", isUseNew)
            // Keeps the write target in step with the flipped flag; without it the ids would go to
            // the set the getters just stopped reading.
            isUseNew = !isUseNew
        }
        // A missing group or an empty field is skipped, so the id already stored under that key
        // stays in use.
        adcodes.gromoreAdcodes_main?.let {
            if (!TextUtils.isEmpty(it.groSplash)) {
                saveSplashId(it.groSplash, isUseNew)
            }
            if (!TextUtils.isEmpty(it.groVideo)) {
                saveVideoId(it.groVideo, isUseNew)
            }
            if (!TextUtils.isEmpty(it.groExpress)) {
                saveExpressId(it.groExpress, isUseNew)
            }
        }
        adcodes.gromoreAdcodes_ordinary?.let {
            if (!TextUtils.isEmpty(it.groNewInterstitial)) {
                // groNewInterstitial goes to the key read by getFullId, and
                // interstitial_new_key_halfhalf goes to the key read by getNewInterstitialId.
                saveFullId(it.groNewInterstitial, isUseNew)
            }
            if (!TextUtils.isEmpty(it.interstitial_new_key_halfhalf)) {
                saveNewInterstitialId(it.interstitial_new_key_halfhalf, isUseNew)
            }

        }
    }


    /*
    * 提现部分::弹出插屏的概率，默认 90%
    * */
    fun setCashOutInsertRate(screenRate: Int) {
        // Stored as given, with no range check; getCashOutInsertRate returns 90 until this is
        // first called.
        TrayPreferenceManager.getTrayStorage().putInt("CASH_OUT_INSERTSCREEN_RATE", screenRate)
    }

    fun getCashOutInsertRate(): Int {
        return TrayPreferenceManager.getTrayStorage().getInt("CASH_OUT_INSERTSCREEN_RATE", 90)
    }

    /*
    * 视频和全屏页面::展示插屏和半全屏的概率
    * */
    fun getVideoRateInVideoAndFull(): Int {
        return TrayPreferenceManager.getTrayStorage().getInt("VIDEO_RATE_IN_VIDEO_AND_FULL", 99)
    }

    fun setVideoRateInVideoAndFull(videoRateInVideoAndFull: Int) {
        // Stored without a range check; the getter above returns 99 until a value is saved.
        TrayPreferenceManager.getTrayStorage().putInt("VIDEO_RATE_IN_VIDEO_AND_FULL", videoRateInVideoAndFull)
    }

    //存储是否加载 插屏  半全屏 的状态
    fun saveGromoreFlags(gromoreFlagBean: GromoreFlagBean?) {
        // A null bean writes nothing, but the check below still runs on whatever flags are already
        // stored.
        gromoreFlagBean?.let {
            TrayPreferenceManager.getTrayStorage().putBoolean("GROMORE_LOAD_SPLASH", it.isSplash)
            TrayPreferenceManager.getTrayStorage().putBoolean("GROMORE_LOAD_FULL", it.isFull)
            TrayPreferenceManager.getTrayStorage().putBoolean("GROMORE_LOAD_HALF", it.isHalf)
            TrayPreferenceManager.getTrayStorage().putBoolean("GROMORE_LOAD_VEDIO", it.isVedio)
            TrayPreferenceManager.getTrayStorage().putBoolean("GROMORE_LOAD_EXPRESS", it.isExpress)
        }
        // 如果 全屏 和 视频 都关闭了，那么变为百分百：直接加载半全屏
        val isFull = TrayPreferenceManager.getTrayStorage().getBoolean("GROMORE_LOAD_FULL", true)
        val isVideo = TrayPreferenceManager.getTrayStorage().getBoolean("GROMORE_LOAD_VEDIO", true)
        if (!isFull && !isVideo) {
            AppConfig.fullScreenRate = 0
        }
    }

    //保存新的appid
    fun saveAdConfig(ttAdId: String?, adcodes: GroAdcodeBean?) {
        // With an empty or null app id, or a null bean, nothing is saved and the key set is left
        // as it was.
        if (!TextUtils.isEmpty(ttAdId) && adcodes != null) {
            // Must come before saveAdcodes, whose flip check reads this stored id; the isEmpty
            // check above rules out null for the !!.
            saveTtAdId(ttAdId!!)
            saveAdcodes(adcodes)
        }
    }

    /**
     * Inverts the stored flag, so with no flag stored this reports true and every getter reads the
     * NEW_ keys.
     */
    fun isNewIdInUse() = !(TrayPreferenceManager.getTrayStorage().getBoolean("IS_USE_NEW_ID", false))

    fun getTtAdId(): String =
        TrayPreferenceManager.getTrayStorage().getString("SERVER_TT_AD_ID", "YOUR_TT_APP_ID") ?: "YOUR_TT_APP_ID"

    /**
     *  FullID
     */
    fun getFullId(): String {
        // All five id getters share this shape: the flag picks the key set, and the placeholder is
        // returned when that key holds nothing.
        return if (isNewIdInUse()) {
            TrayPreferenceManager.getTrayStorage().getString("NEW_IN_COMMON_FULL_ID", "YOUR_FULL_AD_ID") ?: "YOUR_FULL_AD_ID"
        } else {
            TrayPreferenceManager.getTrayStorage().getString("IN_COMMON_FULL_ID", "YOUR_FULL_AD_ID") ?: "YOUR_FULL_AD_ID"
        }
    }

    /*
      * 新插屏ID
      * */
    fun getNewInterstitialId(): String {
        return if (isNewIdInUse()) {
            TrayPreferenceManager.getTrayStorage().getString("NEW_IN_COMMON_NEW_INTERSTITIALID", "YOUR_INTERSTITIAL_AD_ID") ?: "YOUR_INTERSTITIAL_AD_ID"
        } else {
            TrayPreferenceManager.getTrayStorage().getString("IN_COMMON_NEW_INTERSTITIALID", "YOUR_INTERSTITIAL_AD_ID") ?: "YOUR_INTERSTITIAL_AD_ID"
        }
    }

    //半全屏
    fun getExpressId(): String {
        return if (isNewIdInUse()) {
            TrayPreferenceManager.getTrayStorage().getString("NEW_IN_MONEY_EXPRESS_ID", "YOUR_EXPRESS_AD_ID") ?: "YOUR_EXPRESS_AD_ID"
        } else {
            TrayPreferenceManager.getTrayStorage().getString("IN_MONEY_EXPRESS_ID", "YOUR_EXPRESS_AD_ID") ?: "YOUR_EXPRESS_AD_ID"
        }
    }

    fun getSplashId(): String {
        return if (isNewIdInUse()) {
            TrayPreferenceManager.getTrayStorage().getString("NEW_IN_MONEY_SPLASH_ID", "YOUR_SPLASH_AD_ID") ?: "YOUR_SPLASH_AD_ID"
        } else {
            TrayPreferenceManager.getTrayStorage().getString("IN_MONEY_SPLASH_ID", "YOUR_SPLASH_AD_ID") ?: "YOUR_SPLASH_AD_ID"
        }
    }

    fun getVideoId(): String {
        return if (isNewIdInUse()) {
            TrayPreferenceManager.getTrayStorage().getString("NEW_IN_MONEY_VIDEO_ID", "YOUR_VIDEO_AD_ID") ?: "YOUR_VIDEO_AD_ID"
        } else {
            TrayPreferenceManager.getTrayStorage().getString("IN_MONEY_VIDEO_ID", "YOUR_VIDEO_AD_ID") ?: "YOUR_VIDEO_AD_ID"
        }
    }
}
