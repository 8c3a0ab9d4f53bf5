package com.seltalia.joypark.utils

import java.io.BufferedReader
import java.io.FileReader
import kotlin.math.ceil

object MemoryUtils {
    /**
     * 获取系统总内存大小，GB
     */
    fun getTotalMemory(): String {
        var status = 0L
        try {
            var reader: FileReader?
            var `in`: BufferedReader?
            var line: String
            // /proc/meminfo读出的内核信息进行解释
            reader = FileReader("/proc/meminfo")
            `in` = BufferedReader(reader, 8192)
            //读取meminfo第一行，系统总内存大小
            line = `in`.readLine()

            //获得系统总内存，单位是KB
            val array = Regex("\\s+").split(line, 0).toTypedArray()
            status = array[1].toInt().toLong()
            `in`.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "${ceil(status.toFloat() / 1.048576E06).toInt()}GB"
    }
}
