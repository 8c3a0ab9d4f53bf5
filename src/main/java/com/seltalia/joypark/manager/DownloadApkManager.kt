/*
 * Downloads an APK to the app's external cache and hands it to the system installer through a
 * single shared instance. download and downloadWithName record the calling activity and file name,
 * then downloadFile starts a FileDownloader task. The task's listener updates the progress dialog
 * and callbacks and, on completion, calls preInstallApk. preInstallApk either launches the
 * installer or, on Android O and later without install permission, sends the user to settings and
 * sets pendingInstall. resumeInstall later checks that flag. cancelDownload clears activity, which
 * makes later listener events return early.
 */
package com.seltalia.joypark.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.ui.widgets.DownloadProgressDialog
import com.seltalia.joypark.utils.CacheUtils
import com.seltalia.joypark.utils.encrypt.TokenSigner
import java.io.File

@SuppressLint("StaticFieldLeak")
class DownloadApkManager private constructor() {

    /**
     * This activity hosts the dialogs and launches intents. While it is null or finishing,
     * progress, completion and error events are ignored.
     */
    private var activity:Activity?=null

    /**
     * Holds the id returned by task.start(), which cancelDownload uses to clear the task.
     */
    private var downloadId: Int? = null
    private var progressDialog: DownloadProgressDialog?=null

    private var apkFileName :String =""
    /**
     * Computed once when the singleton is built; every path in this class is this directory plus
     * apkFileName.
     */
    private var downloadDir: String = WenshuApplication.getContext().externalCacheDir?.path + "/Download/"

    /**
     * Set when the user is sent to the unknown-sources settings screen, and cleared only after
     * resumeInstall launches the installer.
     */
    private var pendingInstall = false

    /**
     * progressCallback also extends DownloadCallback, yet it receives only start, progress and
     * success from this class, while pause, error and cancel go to downloadCallback alone.
     */
    var downloadCallback:DownloadCallback?=null

    /**
     * 可以监听到下载进度的回调
     */
    var progressCallback:DownloadProgressCallback?=null

    companion object {
        private val lazyInstance: Lazy<DownloadApkManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DownloadApkManager()
        }
        @JvmStatic
        fun getInstance(): DownloadApkManager = lazyInstance.value
    }

    /**
     * 根据url下载文件
     */
    private fun downloadFile(url: String,  showProgressDialog:Boolean? = true) {

        // Without an activity there is nowhere to show the dialog or launch the installer, so
        // nothing starts.
        if(activity  == null){
            return
        }

        if(showProgressDialog == true){
            progressDialog = DownloadProgressDialog(activity!!)
            progressDialog!!.show()
        }

        val context = WenshuApplication.getContext()

        // 初始化FileDownloader
        FileDownloader.setup(context)
        // 创建下载任务
        val task = FileDownloader.getImpl().create(url)
        // The target path is fixed when the task is created, so apkFileName must already be set by
        // download or downloadWithName.
        val downloadPath = "$downloadDir${apkFileName}"
        task.setPath(downloadPath)
        task.setListener(object : FileDownloadListener() {
            override fun pending(task: BaseDownloadTask?, soFar: Int, total: Int) {

            }

            override fun progress(task: BaseDownloadTask?, soFar: Int, total: Int) {
                if(activity  == null || activity!!.isFinishing){
                    return
                }

                progressDialog?.setProgress(soFar,total)
                progressCallback?.onDownloadProgress(soFar,total)

            }

            override fun completed(task: BaseDownloadTask?) {
                if(activity  == null || activity!!.isFinishing){
                    return
                }
                progressDialog?.dismiss()

                try {
                    // Both callbacks get the same full path, and installation is attempted right
                    // after. An exception from a callback is caught here and skips preInstallApk.
                    downloadCallback?.onDownloadSuccess(downloadDir+apkFileName)
                    progressCallback?.onDownloadSuccess(downloadDir+apkFileName)
                    // 完成下载，执行安装APK逻辑或其他操作
                    preInstallApk()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            }

            override fun paused(task: BaseDownloadTask?, soFar: Int, total: Int) {
                // Unlike the other events, pause is forwarded even when the activity is gone.
                downloadCallback?.onDownloadPause(downloadDir+apkFileName)

            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {

                if(activity  == null || activity!!.isFinishing){
                    return
                }

                //下载出错
                progressDialog?.dismiss()
                // A failed download also clears the app cache before reporting the error.
                CacheUtils.clearCache(context)
                downloadCallback?.onDownloadError()
            }

            override fun warn(task: BaseDownloadTask?) {

            }

        })
        // The returned id is kept for cancelDownload.
        downloadId = task.start()
    }


    /**
     * 回调接口
     */
    interface DownloadCallback{

        /**
         * 下载前回调
         */
        fun onDownloadStart()

        /**
         * 下载成功时回调
         */
        fun onDownloadSuccess(path:String)

        fun onDownloadError() {}

        fun onDownloadPause(path: String) {}

        fun onDownloadCancel() {}
    }

    interface DownloadProgressCallback:DownloadCallback{

        fun onDownloadProgress(soFar: Int, total: Int)
    }

    /**
     * Builds an ACTION_VIEW intent for the APK. From Android N a FileProvider content URI with
     * authority packageName + ".fileprovider" replaces a file URI. Read/write URI permission is
     * then granted to every activity that resolves the intent before starting it.
     */
    private fun launchInstaller() {
        val act = activity ?: return
        try{
            val intent = Intent(Intent.ACTION_VIEW)
            val file = File(downloadDir+apkFileName)
            val apkUri: Uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(
                    act,
                    act.packageName+".fileprovider",
                    file
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                apkUri = Uri.fromFile(file)
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            val resInfoList = act.packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                act.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            act.startActivity(intent)
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示确认提示
     */
    private fun showConfirmDialog(context: Context,title: String,msg: String,onConfirm: (DialogInterface, Int) -> Unit){
        val builder =AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton("确定",onConfirm)
        builder.setCancelable(false)
        builder.setIcon(R.mipmap.ic_launcher_main)
        builder.create().show()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startInstallPermissionSettings() {
        val act = activity ?: return
        pendingInstall = true
        val uri = Uri.parse("package:${act.packageName}")
        act.startActivity(Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri))
    }

    /**
     * Notifies and drops downloadCallback and clears activity before clearing the task, so any
     * listener events that still arrive return early.
     */
    fun cancelDownload(){
        progressDialog?.dismiss()
        progressDialog = null
        downloadCallback?.onDownloadCancel()
        downloadCallback = null
        activity = null
        try {
            downloadId?.let {
                FileDownloader.getImpl().clear(it, downloadDir+apkFileName)
            }
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 根据url下载文件
     */
    fun download(activity: Activity, url:String){
        this.activity = activity
        apkFileName = "${TokenSigner.GetMD5Code("" + System.currentTimeMillis() + UserManager.getInstance().userId)}.apk"
        downloadCallback?.onDownloadStart()
        progressCallback?.onDownloadStart()
        downloadFile(url)
    }

    /**
     * 是否有这个安装包
     */
    fun hasDownloadedApk(apkName: String): Boolean {
        val file = File(downloadDir + if (!apkName.endsWith(".apk") ) "$apkName.apk" else apkName)
        return file.exists()
    }

    /**
     * 是否有这个安装包
     */
    fun isApkFileExists(apkName: String): Boolean {
        val file = File(downloadDir + apkName)
        return file.exists()
    }

    /**
     * 指定activity and url and fileName
     */
    fun downloadWithName(activity: Activity, url: String, name: String, showProgressDialog:Boolean? = true) {
        this.activity = activity
        if(name.endsWith(".apk")){
            apkFileName = name
        } else {
            apkFileName = "$name.apk"
        }
        if(isApkFileExists(apkFileName)){
            preInstallApk()
            return
        }
        downloadCallback?.onDownloadStart()
        progressCallback?.onDownloadStart()
        downloadFile(url,showProgressDialog)
    }

    /**
     * 安装文件
     */
    fun preInstallApk() {

        if(activity  == null){
            return
        }

        //检查用户是否允许了“允许安装未知应用”的权限
        val context = WenshuApplication.getContext()
        // Before Android O there is no per-app install permission, so the installer launches
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            showConfirmDialog(activity!!,"安装权限","需要打开允许来自此来源，请去设置中开启此权限") { dialog, which ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startInstallPermissionSettings()
                }
            }
            return
        }
        launchInstaller()
    }

    /**
     * onResume做安装
     */
    fun resumeInstall(){
        try {
            val context = WenshuApplication.getContext()
            if(!pendingInstall){
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context.packageManager.canRequestPackageInstalls()){
                launchInstaller()
                pendingInstall = false
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }
}
