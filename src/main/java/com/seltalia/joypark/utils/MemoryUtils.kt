/*
 * Reads the first line of /proc/meminfo to report total RAM as a whole number of gigabytes. When
 * the file cannot be read or parsed, it reports 0GB.
 */
package com.seltalia.joypark.utils

import java.io.BufferedReader
import java.io.FileReader
import kotlin.math.ceil

object MemoryUtils {
    /**
     * 获取系统总内存大小，GB
     */
    fun getTotalMemory(): String {
        var totalKb = 0L
        try {
            // /proc/meminfo读出的内核信息进行解释
            val reader = FileReader("/proc/meminfo")
            val bufferedReader = BufferedReader(reader, 8192)
            //读取meminfo第一行，系统总内存大小
            val line: String = bufferedReader.readLine()

            //获得系统总内存，单位是KB
            val array = Regex("\\s+").split(line, 0).toTypedArray()
            // Splitting on whitespace puts the label at index 0 and the number at index 1.
            totalKb = array[1].toInt().toLong()
            bufferedReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 1.048576E06 is 1024 * 1024 kB per GB, and ceil rounds up, so 3,900,000 kB gives 3.72 and
        // is reported as 4GB.
        return "${ceil(totalKb.toFloat() / 1.048576E06).toInt()}GB"
    }
}
