/*
 * Runs a modal dialog that takes a user through one app task: download the app, install it, try it
 * for a set time, then claim a reward. The task's progress is an integer state kept on the
 * TzTaskBean. loadSuccess fills the dialog. The download starts from getDownloadProcess for
 * isShCpd tasks, or from a click in state 0 or -1 for other tasks, and DownloadApkManager reports
 * back through the progress callback methods. An InstallWatcher, registered once a download
 * starts, moves the task to state 1 when a package installs. activityResume then re-checks app
 * usage each time the user returns and moves the task to state 2 or 4. refreshUiStatus turns the
 * state into the button label and intercept flag, and dismiss resets the state to 0 and tears down
 * the download and the watcher.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.download.CpdHelper
import com.seltalia.joypark.common.watch.InstallWatcher
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.manager.UsageAccessManager
import com.seltalia.joypark.mvp.model.TzTaskBean
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.utils.AppUsageUtils
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.joypark.utils.ViewUtils
import com.tz.sdk.coral.callback.h5.DownloadProcess
import com.tz.sdk.core.ui.ADContainer

import lib.common.android.util.ImageLoader
import lib.common.app.utils.click.FastClickUtils

/**
 * Acts as DownloadApkManager's progress callback, and the callback is replaced on every
 * downloadWithName call made here, so progress goes to the dialog that started the download most
 * recently.
 */
class NewPeopleDialog(val activity: Activity) : Dialog(activity, R.style.dialog), View.OnClickListener,
        DownloadApkManager.DownloadProgressCallback {

    private val lp: WindowManager.LayoutParams
    private var mCpdHelper: CpdHelper? = null
    private val tvCashHint: TextView
    private val btnSubmit: ProgressButton
    private val btnFlush: Button
    private val ivClose: ImageView
    private val ivLogo: ImageView
    private val tvTitle: TextView
    private val tvTaskTip: TextView
    private var adContainer: ADContainer
    private var currentTaskType: String? = null

    private val interceptView: InterceptView

    fun setCpdHelper(cpdHelper: CpdHelper?) {
        this.mCpdHelper = cpdHelper
    }

    private var mInstallWatch: InstallWatcher? = null

    init {
        setContentView(R.layout.dialog_newpeople)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Consumes every back-key event. Together with the two cancel flags above, this means the
        // dialog closes only through ivClose or a dismiss call made by the task flow.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        tvCashHint = findViewById<TextView>(R.id.textView8)
        btnSubmit = findViewById(R.id.btn_try_play)
        btnFlush = findViewById(R.id.btn_try_play_flash)
        ivClose = findViewById(R.id.iv_close)
        ivLogo = findViewById(R.id.iv_logo)
        tvTitle = findViewById(R.id.tv_name)
        tvTaskTip = findViewById(R.id.textView9)
        adContainer = findViewById(R.id.ad_container)
        interceptView = findViewById(R.id.iv)
        // A maximum of 100 lets the percent from onDownloadProgress be passed straight to
        // setProgress.
        btnSubmit.setMaxProgress(100)
        interceptView.setIntercept(false)
        // btnSubmit gets no listener of its own, so button taps reach onClick through
        // interceptView, whose id is R.id.iv.
        interceptView.setOnClickListener(this)
        btnFlush.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    private var cash = 0.3

    private var tzTask: TzTaskBean? = null

    /**
     * -1 means loadSuccess has not run yet; activityResume skips the usage check until then,
     * because loadSuccess turns a null needTime into 0.
     */
    private var needUseTime: Int = -1 //秒


    /**
     * A null needTime becomes 0, which means the task needs no trial and the next resume moves it
     * straight to the claim state. A null cash becomes 0.3.
     */
    fun loadSuccess(tzTaskBean: TzTaskBean,needTime:Int?=0, cash: Double?=0.3, currentTaskType: String?=null) {
        this.cash = cash ?: 0.3
        tzTask = tzTaskBean
        this.needUseTime = needTime ?: 0
        LogUtils.log(tzTaskBean.toString())
        this.currentTaskType = currentTaskType
        // isShCpd tasks hand the ad model to adContainer, and their later events go through
        // DownloadProcess. All other tasks send their events through CpdHelper, starting with the
        // impression event here.
        if (tzTaskBean.isShCpd()) {
            adContainer.setAdModel(tzTask?.getCoralAd())
            tvTaskTip.text = "(完成任务前请勿关闭弹窗.)"
        } else {
            mCpdHelper?.report(tzTaskBean.getTrackerBean(), "SYD_CMT_IMP_SHOW")
            tvTaskTip.text = "(完成任务前请勿关闭弹窗)"
        }
        tvCashHint.text = SpanUtils().apply {
            append("完成任务即可提现")
            append(" ${this@NewPeopleDialog.cash} ")
            setForegroundColor(ContextCompat.getColor(context, R.color.color_ED4D40))
            setFontSize(BubbleUtils.sp2px(22))
            append("元")
        }.create()
        // Uses the description first, then the title, then an empty string.
        tvTitle.text = tzTask?.getDescription() ?: tzTask?.getTitle() ?: ""
        ImageLoader.loadImage(activity, tzTask?.getIcon(), ivLogo)
        refreshUiStatus()
    }

    interface OnTryPlayCallback {
        fun onGetReward(shCpd: Boolean,coin: Int, taskType: String? = null)
        fun onFlush(shCpd: Boolean)
    }

    private var mOnTryPlayCallback: OnTryPlayCallback? = null
    fun setOnTryPlayCallback(onTryPlayCallback: OnTryPlayCallback) {
        this.mOnTryPlayCallback = onTryPlayCallback
    }

    private fun onDestroyBroadcastReceiver() {
        mInstallWatch?.stop()
        mInstallWatch = null
    }

    /**
     * Works out the trial result when the user comes back to the activity. It needs a current
     * package name, which installSuc sets, and it does nothing for state 3 or while the dialog is
     * hidden.
     */
    private fun refreshDemoTask() {
        if (tzTask?.getState() == 3 || !isShowing) {
            return
        }
        val currentPkgName = tzTask?.getCurrentPkgName() ?: return
        //卸载监听
        onDestroyBroadcastReceiver()
        // With no trial time required, the task moves straight to state 2 (claim reward).
        if (needUseTime == 0) {
            tzTask?.let {
                // The state != 2 check sends the activation report only once, even if the user
                // resumes the activity several times after qualifying.
                if (it.isShCpd() && it.getState() != 2) {
                    mDownloadProcess?.reportAppActivated()
                }else if (!it.isShCpd() && it.getState() != 2) {
                    mCpdHelper?.report(it.getTrackerBean(), "SYD_CMT_IMP_ACTIVATION")
                }
                it.setState(2)
            }
            refreshUiStatus()
            return
        }
        if (UsageAccessManager.hasUsageAccess(currentPkgName, needUseTime)) {
            tzTask?.let {
                if (it.isShCpd() && it.getState() != 2) {
                    mDownloadProcess?.reportAppActivated()
                }else if (!it.isShCpd() && it.getState() != 2) {
                    mCpdHelper?.report(it.getTrackerBean(), "SYD_CMT_IMP_ACTIVATION")
                }
                it.setState(2)
            }
        } else {
            // Example: with needUseTime 30, if the check with 30 fails but the check with 5
            // passes, the first such resume sets state 4 ("continue trying"). Later resumes of
            // that kind return here without refreshing the UI until tryTimeOut is cleared. If both
            // checks fail, the task falls back to state 1.
            if (UsageAccessManager.hasUsageAccess(currentPkgName, 5)) {
                if (tryTimeOut) return
                tryTimeOut = true
                tzTask?.setState(4)
            } else {
                tzTask?.setState(1)
            }
        }
        refreshUiStatus()
    }

    /**
     * Only getDownloadProcess clears this flag, so state 4 is set at most once per download
     * started through that path.
     */
    private var tryTimeOut = false

    /**
     * Sets the intercept flag from the DownloadProcess and task type first, then lets states 1, 2,
     * 4 and the else branch force it to true.
     */
    private fun refreshUiStatus() {
        if (tzTask == null) return
        if (mDownloadProcess != null) interceptView.setIntercept(tzTask?.isShCpd() == true)
        else interceptView.setIntercept(false)
        // The else branch covers every state not listed, including -1 (set by onDownloadSuccess)
        // and 3.
        when (tzTask?.getState()) {
            0 -> {
                btnSubmit.text = "立即下载"
            }
            1 -> {
                interceptView.setIntercept(true)
                if (needUseTime == 0) {
                    btnSubmit.text = "去试玩"
                } else {
                    // For example, needUseTime 30 gives the label "去试玩30秒".
                    btnSubmit.text = "去试玩" + needUseTime + "秒"
                }
            }
            2 -> {
                btnSubmit.text = "领取奖励"
                interceptView.setIntercept(true)
            }

            5 -> {
                btnSubmit.text = "正在下载中"
            }
            4 -> {
                interceptView.setIntercept(true)
                btnSubmit.text = "继续试玩"
            }
            6 -> {
                btnSubmit.text = "去安装"
            }
            else -> {
                interceptView.setIntercept(true)
                btnSubmit.text = "一键领取"
            }
        }
    }

    /**
     * Registers at most one InstallWatcher, and only while the dialog is showing. The callback
     * handles a single install and then unregisters itself.
     */
    private fun registerBroad() {
        if (!isShowing) return
        //监听安装广播
        if (mInstallWatch == null) {
            mInstallWatch = InstallWatcher(activity, object : InstallWatcher.InstallListener {
                override fun installSuc(packageName: String?) {
                    try {
                        tzTask?.let {
                            // Whatever package was installed becomes the task's current package,
                            // and refreshDemoTask and the state-1/4 clicks later check that
                            // package.
                            it.setCurrentPkgName(packageName)
                            it.setState(1)
                            AppInstallManager.getInstance().addTask(
                                packageName ?: "",
                                it.getDescription() ?: it.getTitle() ?: "",
                                it.getIcon(),
                            )
                            if (it.isShCpd()) {
                                interceptView.setIntercept(true)
                                mDownloadProcess?.reportInstallSuccess(false)
                            } else {
                                // Non-isShCpd tasks report install start and install finish
                                // together, because the watcher only sees the completed install.
                                mCpdHelper?.report(it.getTrackerBean(), "SYD_CMT_IMP_INSTALL_START")
                                mCpdHelper?.report(it.getTrackerBean(), "SYD_CMT_IMP_INSTALL_FINISH")
                            }
                        }
                        LogUtils.log(tzTask.toString())
                        refreshUiStatus()
                        // Stopping and clearing the watcher here lets a later registerBroad create
                        // a fresh one.
                        mInstallWatch?.stop()
                        mInstallWatch = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            mInstallWatch?.start()
        }
    }

    fun closeChange() {
        btnFlush.visibility = View.GONE
    }


    private var mDownloadProcess: DownloadProcess? = null

    /**
     * Receives the DownloadProcess for an isShCpd task. When it is not null, the download starts
     * at once and download start is reported. The UI work is posted to the main thread because
     * this may be called from elsewhere.
     */
    fun getDownloadProcess(downloadProcess: DownloadProcess?) {
        LogUtils.log("sh -> getDownloadProcess")
        this.mDownloadProcess = downloadProcess
        if (mDownloadProcess != null) {
            val downloadUrl = mDownloadProcess!!.getDownloadUrl()
            val pkgName = mDownloadProcess!!.getPackageName()
            DownloadApkManager.getInstance().progressCallback = this
            DownloadApkManager.getInstance().downloadWithName(activity, downloadUrl, pkgName, false)
            downloadProcess?.reportDownloadStart(false)
        }
        activity.runOnUiThread {
            if (mDownloadProcess != null) interceptView.setIntercept(true)
            resetUi()
            tryTimeOut = false
            registerBroad()
        }
    }

    /**
     * Rebuilds the layout params in code: the submit button is 170x46dp, the interceptView start
     * margin is 0, the logo is 70dp with a 10dp top margin, and the title has 10dp above and
     * below.
     */
    private fun resetUi() {
        btnFlush.visibility = View.GONE
        val lpContent = LinearLayout.LayoutParams(
            BubbleUtils.dp2px(170),
            BubbleUtils.dp2px(46)
        )
        lpContent.gravity = Gravity.CENTER_HORIZONTAL
        btnSubmit.layoutParams = lpContent

        val constraintLayoutParams = interceptView.layoutParams as ConstraintLayout.LayoutParams
        constraintLayoutParams.marginStart = 0
        interceptView.layoutParams = constraintLayoutParams

        val logoParams = LinearLayout.LayoutParams(BubbleUtils.dp2px(70), BubbleUtils.dp2px(70))
        logoParams.gravity = Gravity.CENTER_HORIZONTAL
        logoParams.setMargins(
            0,
            BubbleUtils.dp2px(10),
            0,
            0
        )
        ivLogo.layoutParams = logoParams
        //name
        val titleParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        titleParams.gravity = Gravity.CENTER_HORIZONTAL
        titleParams.setMargins(
            0, BubbleUtils.dp2px(10),
            0, BubbleUtils.dp2px(10)
        )
        tvTitle.layoutParams = titleParams
    }

    /**
     * Puts the task in state -1 and sets the install label directly. In state -1 a click on
     * R.id.iv starts the download again.
     */
    override fun onDownloadSuccess(path: String) {
        tzTask?.let {
            it.setState(-1)
            if (it.isShCpd()) {
                mDownloadProcess?.reportDownloadSuccess(path, false)
            }else {
                mCpdHelper?.report(it.getTrackerBean(), "SYD_CMT_IMP_DOWNLOAD_SUCCESS")
            }
        }
        btnSubmit.text = "去安装"
    }

    /**
     * The report goes out on the calling thread, while the view changes and watcher registration
     * are posted to the UI thread.
     */
    override fun onDownloadStart() {
        tzTask?.let {
            if (it.isShCpd()) {
                mDownloadProcess?.reportDownloadStart(false)
            }else {
                mCpdHelper?.report(it.getTrackerBean(), "SYD_CMT_IMP_DOWNLOAD_START")
            }
        }
        activity.runOnUiThread {
            resetUi()
            btnSubmit.text = "正在下载..."
            registerBroad()
        }
    }

    /**
     * Called when the host activity resumes, so that pending installs continue and the usage trial
     * is re-evaluated. Exceptions from the trial check are logged rather than thrown to the
     * activity.
     */
    fun activityResume() {
        DownloadApkManager.getInstance().resumeInstall()
        if (tzTask?.isShCpd() == true && mDownloadProcess != null) {
            // For isShCpd tasks with a DownloadProcess, intercept is off only in state -1, the
            // downloaded-but-not-installed state.
            interceptView.setIntercept(tzTask?.getState() != -1)
        }
        try {
            if (needUseTime != -1) {
                refreshDemoTask()
            }
        } catch (e: Exception) {
            LogUtils.logError(e.printStackTrace())
        }
    }

    /**
     * Also called from dismiss. It drops the DownloadProcess, cancels the shared download and
     * stops the install watcher.
     */
    fun onDestroy() {
        this.mDownloadProcess = null
        DownloadApkManager.getInstance().cancelDownload()
        onDestroyBroadcastReceiver()
    }

    override fun onDownloadProgress(current: Int, total: Int) {
        // If calcPercent returns 25, the label reads "下载中25%" and the bar fills a quarter of its
        // 100 maximum.
        val percent = ViewUtils.calcPercent(current, total)
        btnSubmit.text = "下载中$percent%"
        btnSubmit.setProgress(percent)
    }

    override fun onClick(v: View?) {
        // Rapid repeat clicks are filtered per view id before any branch runs.
        if (FastClickUtils.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }

            R.id.iv -> {
                if (tzTask == null) return
                when (tzTask?.getState()) {
                    // Only non-isShCpd tasks start a download from a click; isShCpd downloads
                    // begin in getDownloadProcess.
                    0, -1-> {
                        val task = tzTask
                        if (task == null || task.isShCpd()) return
                        mCpdHelper?.report(task.getTrackerBean(), "SYD_CMT_IMP_CLICK")
                        val appUrl = task.getApp_url()
                        val downLoadPkgName = task.getDownLoadPkgName()
                        DownloadApkManager.getInstance().progressCallback = this@NewPeopleDialog
                        DownloadApkManager.getInstance().downloadWithName(activity, appUrl,
                            downLoadPkgName, false
                        )
                    }
                    // States 1 and 4 do the same thing. Without a current package name, or once
                    // the app is no longer installed, the task is reset to 0 and the dialog
                    // closes. Otherwise the usage access settings open for that package.
                    1 -> {
                        val currentPkgName = tzTask?.getCurrentPkgName()
                        if (currentPkgName == null) {
                            ToastUtils.show("任务异常，请重试~")
                            tzTask?.setState(0)
                            dismiss()
                            return
                        }
                        if (AppUsageUtils.isAppInstalled(activity, currentPkgName)) {
                            UsageAccessManager.openUsageAccessSettings(currentPkgName)
                        }else {
                            ToastUtils.show("未找到当前APP、可能被卸载，请重试~")
                            tzTask?.setState(0)
                            dismiss()
                        }
                    }
                    // dismiss runs first and resets the state to 0, so onGetReward gets isShCpd,
                    // coin and currentTaskType but must not rely on the task's state.
                    2 -> {
                        dismiss()
                        tzTask?.let {
                            mOnTryPlayCallback?.onGetReward(it.isShCpd(), it.getCoin(), currentTaskType)
                        }
                    }
                    4 -> {
                        val currentPkgName = tzTask?.getCurrentPkgName()
                        if (currentPkgName == null) {
                            ToastUtils.show("任务异常，请重试~")
                            tzTask?.setState(0)
                            dismiss()
                            return
                        }
                        if (AppUsageUtils.isAppInstalled(activity, currentPkgName)) {
                            UsageAccessManager.openUsageAccessSettings(currentPkgName)
                        }else {
                            ToastUtils.show("未找到当前APP、可能被卸载，请重试~")
                            tzTask?.setState(0)
                            dismiss()
                        }
                    }
                }
            }

            R.id.btn_try_play_flash -> {
                // With no task loaded, onFlush receives true.
                mOnTryPlayCallback?.onFlush(tzTask?.isShCpd() ?: true)
            }
        }
    }

    /**
     * Every close resets the task to state 0 and releases the download and the watcher, whether it
     * comes from ivClose, a failed task or a reward claim.
     */
    override fun dismiss() {
        tzTask?.setState(0)
        onDestroy()
        super.dismiss()
    }

    /**
     * Shows the dialog with the flush button and cash hint hidden and the code-built layout
     * applied.
     */
    fun showWithMy() {
        btnFlush.visibility = View.GONE
        tvCashHint.visibility = View.GONE
        resetUi()
        super.show()
    }

    fun onGdtDownloadStart() {
        tzTask?.setState(5)
        refreshUiStatus()
    }

    fun onGdtDownloaded(filePath: String?) {
        this.gdtFilePath = filePath
        tzTask?.setState(6)
        refreshUiStatus()
    }

    /**
     * A positive needUseTime sends the task to the trial state 1. A value of 0, or -1 before
     * loadSuccess, sends it straight to state 2.
     */
    fun onGdtInstalled() {
        if (needUseTime > 0) {
            tzTask?.setState(1)
            refreshUiStatus()
        } else {
            tzTask?.setState(2)
            refreshUiStatus()
        }
    }

    fun onGdtActive() {
        if (needUseTime > 0) {
            tzTask?.setState(1)
            refreshUiStatus()
        } else {
            tzTask?.setState(2)
            refreshUiStatus()
        }
    }

    private var gdtFilePath: String? = null
}
