package com.seltalia.base.metadata

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

/**
 * des: 获取androidManifest文件中的配置参数
 */
object AppMetaData {

    /**
     * 注意meat-data标签的属性是name而不是key
     */
    fun readMetaData(context: Context?, key: String): String {
        // Empty result when the context is missing, the key is blank or not declared; a package
        // lookup failure also yields empty.
        var result = ""
        if (context == null||TextUtils.isEmpty(key)){
            return result
        }
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                val appInfo = packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
                if (appInfo != null && appInfo.metaData != null) {
                    result = appInfo.metaData.getString(key) ?: ""
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }
        return result
    }

}
