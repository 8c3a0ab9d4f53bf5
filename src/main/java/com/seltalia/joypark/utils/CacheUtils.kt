/*
 * Finds the app's internal and any external cache folder. It either adds up every file under them
 * for a readable size or deletes their contents. Sizes are counted recursively, and the total is
 * formatted once.
 */
package com.seltalia.joypark.utils

import android.content.Context
import java.io.File
import java.util.Locale

/** The app's cache folders (internal and external): their total size, and clearing them. */
object CacheUtils {
    @JvmStatic
    fun getTotalCacheSize(context: Context): String = formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    @JvmStatic
    fun clearCache(context: Context) {
        // Deletes what is inside each folder but keeps the cache folders themselves.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * externalCacheDir can be null when shared storage is unavailable, and listOfNotNull then
     * drops it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    /** For example 0 gives "0KB", 2_048 gives "2KB" and 3_145_728 gives "3.00MB". */
    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        return when {
            // Below 1 MB the kilobytes are truncated. For example, 1500 bytes gives "1KB".
            kb < 1024 -> "${kb.toLong()}KB"
            // Locale.US keeps a dot as the decimal mark on every device.
            kb < 1024 * 1024 -> String.format(Locale.US, "%.2fMB", kb / 1024)
            else -> String.format(Locale.US, "%.2fGB", kb / 1024 / 1024)
        }
    }
}
