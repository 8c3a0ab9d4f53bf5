/*
 * StatFs measures the partition holding the data directory, and Formatter turns its byte count
 * into text that follows the context's locale.
 */
package com.seltalia.joypark.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter

object StorageUtils {
    /** The size of the internal storage, formatted for display (for example "64.00 GB"). */
    @JvmStatic
    fun getTotalStorageSize(context: Context): String =
        Formatter.formatFileSize(context, StatFs(Environment.getDataDirectory().path).totalBytes)
}
