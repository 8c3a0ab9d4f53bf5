/*
 * Gathers facts about the running device and this app for the rest of the program. These cover
 * build and OS strings, Wi-Fi and MAC data, SIM, memory and storage text, and installed non-system
 * packages as JSON. It also checks for emulators, su binaries, VPN interfaces, adb, Wi-Fi,
 * charging and the app's own signing certificate. Callers share one instance from getInstance; its
 * init stores the application Context from WenshuApplication, and most members read that stored
 * context through !!. Nearly every getter catches its own exceptions and returns a fixed fallback
 * instead of throwing, and the integer checks report 1 for yes and 0 for no.
 */
package com.seltalia.joypark.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.utils.MemoryUtils
import com.seltalia.joypark.utils.SimUtils
import com.seltalia.joypark.utils.StorageUtils
import lib.common.base.utils.json.JsonUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * The private constructor means instances come only from the companion's getInstance, so every
 * caller shares the context captured once during init.
 */
class DeviceInfo private constructor() {
    /**
     * Written only by initContext during init. If it is null, getters that catch Exception turn
     * the !! failure into their fallback, while androidId (no try) and versionCode and versionName
     * (which catch only NameNotFoundException) throw to the caller.
     */
    private var context: Context? = null

    init {
        val cpuFilter = object : FileFilter {
            override fun accept(p0: File): Boolean {
                return isCpuCore(p0)
            }
        }
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // This call stores the context that every later getter reads.
        initContext()
    }

    /**
     * 识别CPU核心
     */
    private fun isCpuCore(cpuFile: File?): Boolean {
        // Accepts names made of "cpu" followed only by digits, so cpu0 and cpu12 pass and cpufreq
        // fails at 'f'. A bare "cpu" also passes, because the loop over indices 3 until the length
        // runs zero times. A null file throws at the !!.
        val name = cpuFile!!.name
        //cpu(0~9)
        if (name.startsWith("cpu")) {
            val len = name.length
            for (i in 3..<len) {
                val fileName = name[i]
                if (fileName < '0' || fileName > '9') {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * 通过WifiManager获取当前设备的Mac地址
     */
    private fun getWifiMacAddress(): String {
        // macAddress uses this only below API 23. A missing context, a null connection info or any
        // exception all end in the fixed fallback string. A non-empty MAC is upper-cased with the
        // English locale so hex letters do not depend on the device locale.
        return try {
            if (context == null) {
                return "02:00:00:00:00:00"
            }
            val wifi = context!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
            var info: WifiInfo? = null
            // This inner try keeps a failing connectionInfo lookup from reaching the outer catch;
            // it leaves info null, which the next check turns into the fallback.
            try {
                info = wifi.connectionInfo
            } catch (e: Exception) {
            }
            if (info == null) {
                return "02:00:00:00:00:00"
            }
            val macAddress: String = info.macAddress
            if (TextUtils.isEmpty(macAddress)) {
                macAddress
            } else {
                macAddress.uppercase(Locale.ENGLISH)
            }
        } catch (ex: Exception) {
            "02:00:00:00:00:00"
        }
    }

    // 7.0以下获取设备MAC地址
    private val macFromFile: String
        @SuppressLint("HardwareIds") get() {
            var mac = "02:00:00:00:00:00"
            try {
                // Reads only the first line of the wlan0 sysfs address file, and use closes the
                // reader even when reading throws. An IOException keeps the initial fallback
                // value.
                mac = BufferedReader(FileReader(File("/sys/class/net/wlan0/address"))).use { it.readLine() }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return mac
        }

    // 7.0以上获取设备MAC地址
    private val macFromInterface: String
        @SuppressLint("HardwareIds") get() {
            try {
                // Walks all interfaces and acts on the first one named wlan0, compared
                // case-insensitively; other interfaces are ignored.
                val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (ni in all) {
                    if (!ni.name.equals("wlan0", ignoreCase = true)) continue
                    // A wlan0 interface without a hardware address yields an empty string rather
                    // than the fallback.
                    val macBytes: ByteArray = ni.hardwareAddress ?: return ""
                    val res = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon, and negative
                        // bytes print as their unsigned value. For example, bytes 0x0A and 0xFF
                        // first give "0A:FF:", and the step below removes the trailing colon to
                        // leave "0A:FF".
                        res.append(String.format("%02X:", b))
                    }
                    if (res.isNotEmpty()) {
                        res.deleteCharAt(res.length - 1)
                    }
                    return res.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached when no interface is named wlan0 or an exception was caught.
            return "02:00:00:00:00:00"
        }

    private fun initContext() {
        context = WenshuApplication.getContext()
    }

    /**
     * 检测是否在模拟器运行
     */
    val isEmulator: Boolean
        get() {
            return try {
                // A match on any of these build-property tests returns true before the telephony
                // and dialer checks run.
                if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("vbox")
                    || Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || "google_sdk" == Build.PRODUCT
                ) {
                    return true
                }
                // Next, a network operator name equal to "android" after lower-casing counts as an
                // emulator. A null name becomes "" and does not match.
                val tm =
                    context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val operatorName = tm.networkOperatorName ?: ""
                val operator = operatorName.lowercase(Locale.getDefault())
                if ("android" == operator) {
                    return true
                }
                // Last, the device counts as an emulator when no activity resolves a dial intent
                // for a tel: URI. Any exception, such as a null context failing !!, gives false.
                val intent = Intent()
                intent.setData(Uri.parse("tel:123456"))
                intent.setAction(Intent.ACTION_DIAL)
                intent.resolveActivity(context!!.getPackageManager()) == null
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

    val isHarmonyOs: Boolean
        get() {
            try {
                // Looks up the class by reflection and invokes its getOsBrand method, passing the
                // Class object as the receiver. The result is true only when it equals "harmony";
                // a missing class or method lands in the catch and gives false.
                @SuppressLint("PrivateApi") val buildExClass = Class.forName("com.huawei.system.BuildEx")
                return "harmony" == buildExClass.getMethod("getOsBrand").invoke(buildExClass)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    /**
     * 判断手机中是否安装指定包名的软件
     *
     * @param pkg     包名
     * @return true:存在 | false:不存在
     */
    fun isAppInstalled(pkg: String): Boolean {
        // Only non-system packages are compared, so a package with FLAG_SYSTEM set reports false
        // even when its name matches. Any exception, including a null context, also gives false.
        try {
            val packages =
                context!!.getPackageManager().getInstalledPackages(0)
            for (pi in packages) {
                if ((pi.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) > 0) {
                    continue
                }
                if (TextUtils.equals(pkg, pi.packageName)) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * root检测
     */
    val hasSuBinary: Int
        get() {
            val paths =
                arrayOf("/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/")
            // Returns 1 as soon as one listed directory holds an su file that both exists and is
            // executable. An exception ends the whole scan through break, so the remaining
            // directories go unchecked and the result is 0.
            for (path in paths) {
                try {
                    val su = File(path + "su")
                    if (su.exists() && su.canExecute()) {
                        return 1
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    break
                }
            }
            return 0
        }

    /**
     * vpn 检测：存在已启用且有地址的 tun0 或 ppp0 接口时返回1
     */
    val vpnStatus: Int
        get() {
            try {
                val niList =
                    NetworkInterface.getNetworkInterfaces()
                if (niList != null) {
                    // Collections.list copies the enumeration so it can be looped, and a null
                    // enumeration gives 0. Throwable is caught, not only Exception, so errors also
                    // end in 0.
                    for (intf in Collections.list<NetworkInterface>(niList)) {
                        if (!intf.isUp || intf.getInterfaceAddresses().size == 0) {
                            continue
                        }
                        if ("tun0" == intf.getName() || "ppp0" == intf.getName()) {
                            return 1 // The VPN is up
                        }
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return 0
        }

    val androidId: String
        /**
         * 获取android id
         */
        get() {
            // Unlike most getters this has no try, so a null stored context throws from the !!. A
            // null or empty id becomes "unknow".
            var androidId = Settings.Secure.getString(
                context!!.getContentResolver(), Settings.Secure.ANDROID_ID
            )
            if (TextUtils.isEmpty(androidId)) androidId = "unknow"
            return androidId
        }

    /**
     * 获取android id
     */
    fun getAndroidIdFromContext(context: Context?): String {
        // The argument takes priority, and the stored context is used only when the argument is
        // null. The same "unknow" substitution applies as in androidId.
        var androidId = Settings.Secure.getString(
            (context ?: this.context)?.getContentResolver(), Settings.Secure.ANDROID_ID
        )
        if (TextUtils.isEmpty(androidId)) {
            androidId = "unknow"
        }
        return androidId
    }

    /**
     * 获取用户应用安装列表
     */
    val userAppListJson: String get() {
        try {
            // Builds one map per package without FLAG_SYSTEM, holding appName (its loaded label)
            // and appPkg. The list is serialized with JsonUtils.
            val appList: MutableList<MutableMap<String, String?>?> = ArrayList()
            val packages =
                context!!.getPackageManager().getInstalledPackages(0)
            for (pi in packages) {
                val applicationInfo = pi.applicationInfo!!
                if ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    val app: MutableMap<String, String?> =
                        HashMap()
                    app.put(
                        "appName",
                        applicationInfo.loadLabel(context!!.getPackageManager()).toString()
                    )
                    app.put("appPkg", pi.packageName)
                    // A package is left out only when both its label equals the fixed label
                    // literal and its name is com.seltalia.joypark; a difference in either keeps
                    // it. The label is loaded again for this test.
                    if (!TextUtils.equals(
                            "欢喜乐园",
                            applicationInfo.loadLabel(context!!.getPackageManager()).toString()
                        ) || !TextUtils.equals(pi.packageName, "com.seltalia.joypark")
                    ) {
                        appList.add(app)
                    }
                }
            }
            // Labels are taken as text, styled ones too. A failure makes the whole result "", not
            // a partial list.
            return JsonUtils.toJson(appList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    val brand: String
        get() = Build.BRAND

    /**
     * adb连接状态  0 关闭连接  1 开启连接
     */
    val isAdbEnabled: Int
        get() {
            try {
                // Reads the ADB_ENABLED key with 0 as the default, so an absent setting reports 0
                // and any positive value reports 1.
                val adb = Settings.Secure.getInt(
                    context!!.getContentResolver(), Settings.Global.ADB_ENABLED, 0
                )
                if (adb > 0) {
                    return 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

    /**
     * wifi连接状态 0 断开 1连接
     */
    val isWifiConnected: Int
        get() {
            try {
                val connectivityManager =
                    context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.getActiveNetworkInfo()
                // Only the active network counts: 1 when one exists and its type is Wi-Fi. No
                // active network, any other type or an exception gives 0.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

    val deviceId2: String
        get() {
            // Tries the telephony device id first. Only when that call throws does it read
            // ANDROID_ID instead, and if that also fails the result stays "". Both lookups use
            // WenshuApplication's context, not the stored one.
            var imei = ""
            try {
                val tm =
                    WenshuApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                imei = tm.getDeviceId()
            } catch (e: Exception) {
                try {
                    imei = Settings.Secure.getString(
                        WenshuApplication.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID
                    )
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                e.printStackTrace()
            }
            return imei
        }

    /**
     * 获取 mac地址
     */
    val macAddress: String
        get() {
            try {
                // Chooses the source by API level. Below 23 (M) it uses WifiManager; at exactly
                // 23, since N is 24, it reads the wlan0 sysfs file; from 24 up it scans network
                // interfaces. Any exception returns the fixed string.
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getWifiMacAddress()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    macFromFile
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    macFromInterface
                } else {
                    "02:00:00:00:00:00"
                }
            } catch (e: Exception) {
            }
            return "02:00:00:00:00:00"
        }

    val model: String
        get() = Build.MODEL

    /**
     * 获取设备描述
     */
    val deviceDescription: String
        get() = "${brand} ${model} ${totalMemory}+${totalStorage} ${simInfo}"

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * 获取sim卡信息
     */
    val simInfo: String
        get() {
            // Builds two slot parts, each holding SIM text from SimUtils or the empty-slot
            // literal. For slot 0, an "unknown" result is replaced by SimUtils.getDefaultSimInfo,
            // and hasEmpty records this. An exception returns whatever text was built so far.
            val simInfo = StringBuilder("")
            try {
                val hasSim1 = SimUtils.hasSimCard(WenshuApplication.getContext(), 0)
                val hasSim2 = SimUtils.hasSimCard(WenshuApplication.getContext(), 1)
                var hasEmpty = false
                if (hasSim1) {
                    val sim1Info = SimUtils.getSimInfo(WenshuApplication.getContext(), 0)
                    if (TextUtils.equals(sim1Info, "unknown")) {
                        simInfo.append(SimUtils.getDefaultSimInfo(WenshuApplication.getContext()))
                        simInfo.append(" ")
                        hasEmpty = true
                    } else {
                        simInfo.append("$sim1Info ")
                    }
                } else {
                    simInfo.append("未插卡 ")
                }
                if (hasSim2) {
                    val sim2Info = SimUtils.getSimInfo(WenshuApplication.getContext(), 1)
                    // Slot 1 keeps its own text when it is not "unknown". It also keeps "unknown"
                    // as is when slot 0 already used the default text, so that text appears at
                    // most once. For example, both slots reporting "unknown" give the default
                    // text, a space, then "unknown".
                    if (!TextUtils.equals(sim2Info, "unknown") || hasEmpty) {
                        simInfo.append(sim2Info)
                    } else {
                        simInfo.append(SimUtils.getDefaultSimInfo(WenshuApplication.getContext()))
                        simInfo.append(" ")
                    }
                } else {
                    simInfo.append("未插卡")
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return simInfo.toString()
        }

    /**
     * 获取非系统应用
     */
    fun getNonSystemAppListJson(): String {
        try {
            // This filter is stricter than in userAppListJson: besides system apps, it also skips
            // updated system apps and packages in the stopped state. A null context or package
            // manager, or any exception, gives "".
            val appList: MutableList<MutableMap<String, String?>> = java.util.ArrayList()
            val pm: PackageManager? = context?.packageManager
            if (pm != null) {
                val packages = pm.getInstalledPackages(0)
                for (pi in packages) {
                    val applicationInfo = pi.applicationInfo!!
                    if ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        if ((applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) { //修改系统应用
                            continue
                        }
                        if ((applicationInfo.flags and ApplicationInfo.FLAG_STOPPED) != 0) { // 已停止的应用
                            continue
                        }
                        val app: MutableMap<String, String?> =
                            java.util.HashMap()
                        app["appName"] = applicationInfo.loadLabel(context!!.packageManager) as String?
                        app["appPkg"] = pi.packageName
                        appList.add(app)
                    }
                }
                return JsonUtils.toJson(appList)
            }
        } catch (e: java.lang.Exception) {
        }
        return ""
    }

    /**
     * 验证签名信息
     * @return true 验证通过 false 验证不通过
     */
    fun verifySignature(): Boolean {
        // Compares each signing certificate with the R.string.app_sign resource, ignoring case.
        // The compared value is the hex form of the String hashCode of the certificate's character
        // encoding; for example, a hashCode of 255 gives "ff".
        var result = false
        try {
            val packageManager = context!!.packageManager
            val sign = packageManager.getPackageInfo(
                context!!.packageName, PackageManager.GET_SIGNATURES
            ).signatures
            if (sign == null || sign.isEmpty()) {
                return false
            }
            // One match sets result to true, and later certificates cannot clear it. An exception
            // inside the loop stops it through break and keeps the result so far; an exception
            // outside the loop returns false.
            for (signtures in sign!!) {
                try {
                    val sha1 = Integer.toHexString(signtures.toCharsString().hashCode())
                    println("mcg --_ $sha1")
                    if (context!!.getString(R.string.app_sign).equals(sha1, ignoreCase = true)) {
                        result = true
                    }
                } catch (e: Exception) {
                    break
                }
            }
        } catch (e: java.lang.Exception) {
            return false
        }

        return result
    }

    /**
     * Returns MemoryUtils.getTotalMemory().
     */
    val totalMemory: String
        get() = MemoryUtils.getTotalMemory()

    //总存储
    val totalStorage: String
        get() {
            return StorageUtils.getTotalStorageSize(WenshuApplication.getContext())

        }

    val versionCode: String
        /**
         * 获取应用版本
         */
        get() {
            // Returns this package's integer versionCode as a decimal string. Only
            // NameNotFoundException is caught, giving "0".
            try {
                val manager = context!!.packageManager

                val info = manager.getPackageInfo(context!!.packageName, 0)
                return info.versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()

            }
            return "0"
        }

    val versionName: String
        /**
         * 获取应用版本号
         */
        get() {
            // Starts from "1.0.0", which is kept when the lookup fails with NameNotFoundException.
            // A null versionName fails the !! and is not caught here.
            var versionNames = "1.0.0"
            try {
                val manager = context!!.packageManager

                val info = manager.getPackageInfo(context!!.packageName, 0)
                versionNames = info.versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionNames
        }

    /**
     * 获取充电状态
     * @return 0无充电 1有充电设备
     */
    val isCharging: Int
        get() {
            try {
                // Registering a null receiver for the sticky battery broadcast returns the last
                // such intent without subscribing to later ones. An EXTRA_PLUGGED value of 0 means
                // running on battery, so any other value reports 1.
                val intent =
                    context!!.registerReceiver(
                        null,
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    )
                val plugged = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                if (plugged != 0) {
                    return 1
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return 0
        }

    companion object {
        private var instance: DeviceInfo? = null

        /**
         * Creates the instance on the first call and returns the same one afterwards. The context
         * is therefore captured once, by whichever call comes first.
         */
        fun getInstance(): DeviceInfo {
            if (instance != null) {
                return instance!!
            }
            instance = DeviceInfo()
            return instance!!
        }
    }
}
