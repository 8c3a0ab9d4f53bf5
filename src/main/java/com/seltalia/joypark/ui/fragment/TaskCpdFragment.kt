/*
 * Builds a three-column grid of download-for-reward tasks from two sources, coral ads loaded
 * through CoralDownload and CPD materials fetched through TaskCpdPresenter, then walks the
 * selected task through download, install, usage-time activation and the award screen. showCpdInfo
 * sets the target counts; the two counters cpdRequested and coralLoaded advance in the load
 * callbacks, and when both reach their totals, loadTasksAsync filters the merged taskList and
 * shows it. The item chosen in a dialog is found again through adapter.selectedPosition by every
 * download and install callback. Each stage fires Umeng and AdReportManager events and the
 * matching tracker URL for CPD items, or reports to the stored DownloadProcess for coral items.
 */
package com.seltalia.joypark.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.ad.download.CoralDownload
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.common.watch.InstallWatcher
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.adapter.TaskAdapter
import com.seltalia.joypark.withdraw.adapter.listener.ItemViewClickListener
import com.seltalia.joypark.login.presenter.TaskCpdPresenter
import com.seltalia.joypark.mvp.view.CpdView
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.manager.UsageAccessManager
import com.seltalia.joypark.mvp.model.CpdBean
import com.seltalia.joypark.mvp.model.CpdModelBean
import com.seltalia.joypark.mvp.model.TzTaskBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.TaskCpdActivity
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import com.seltalia.joypark.ui.widgets.DialogListener
import com.seltalia.joypark.ui.widgets.TaskCpdDialog
import com.seltalia.joypark.ui.widgets.TaskDialog
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.utils.AppUsageUtils
import com.seltalia.joypark.utils.EventReporter
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.joypark.utils.SpaceItemDecoration
import com.seltalia.joypark.utils.thread.AsyncTask
import com.seltalia.joypark.utils.thread.ThreadUtils
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.umeng.UmengEventReporter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.h5.DownloadProcess
import kotlinx.android.synthetic.main.activity_task.*

/**
 * 任务中心页面
 */
class TaskCpdFragment : BaseFragment(), CpdView,
    OnRefreshListener,
    CoralDownload.Callback, ItemViewClickListener,
    DownloadApkManager.DownloadCallback {

    // Reads taskList directly, so every change to taskList must be followed by a notify call on
    // this adapter.
    private var adapter: TaskAdapter? = null
    private var taskDialog: TaskDialog? = null
    private var cpdDialog: TaskCpdDialog? = null
    // Tag for the LogUtils calls in this class.
    private val TAG = TaskCpdFragment::class.java.simpleName
    private val taskPresenter by lazy {
        TaskCpdPresenter()
    }
    // Holds the tasks from both sources; filled in place by the load callbacks, then replaced by
    // the filtered result in loadTasksAsync.
    private val taskList = mutableListOf<TzTaskBean>()
    private var coralDownload: CoralDownload? = null
    // Read once, on the first CPD request, and sent with every later request.
    private val outNetIp by lazy { EventReporter.getInstance().getString("out_net_ip") }
    // Stays at -1 until showCpdInfo has run; showTaskDialog and onResume do nothing while it is
    // -1.
    private var needSeconds = -1
    private var downloadProcess: DownloadProcess? = null
    // Lets the partial-usage branch of checkActivation open AwardActivity only once; reset when a
    // task in state 0 is clicked.
    private var awardOpened = false
    // Coin rewards shown in the dialogs and passed to AwardActivity, one for coral tasks and one
    // for CPD tasks.
    private var shCoin = 0
    private var cpdCoin = 0
    // Targets for the number of coral loads and CPD requests in one round.
    private var coralTotal = 0
    private var cpdTotal = 0

    @Volatile
    private var coralLoaded = 0

    @Volatile
    private var cpdRequested = 0
    private var installWatcher: InstallWatcher? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_task
    }

    override fun initData() {
        // Attaching the view before fetchTasks lets the presenter's answer reach showCpdInfo.
        taskPresenter.attachView(this)
        coralDownload = CoralDownload()
        // The callback is set before any load so that onCoralLoaded and onPartLoaded reach this
        // fragment.
        coralDownload?.setCallback(this)
        initView()
        initListener()
        loadTasks()
    }

    private fun initView() {
        recy_task.layoutManager = GridLayoutManager(activity, 3)
        // Spacing of 10 dp between the 3 columns.
        recy_task.addItemDecoration(SpaceItemDecoration(3, BubbleUtils.dp2px(10)))
        adapter =
            TaskAdapter(taskList, activity!!)
        recy_task.adapter = adapter
        // Keeps up to 10 off-screen rows bound so they are not rebound when scrolling back.
        recy_task.setItemViewCacheSize(10)
        adapter?.setOnItemChildClickListener(this)
    }

    private fun initListener() {
        srl_task.setOnRefreshListener(this)
    }

    private fun loadTasks() {
        taskPresenter.fetchTasks()
    }

    // Starts a new round: resets the counts and clears the list, then either shows the empty list
    // right away or sends cpdTotal CPD requests. coralTotal is set to 0 here, so loadMoreCoral is
    // not reached from this path. For example, with CPD_SYD = 2 two requests go out, and the
    // second answer triggers loadTasksAsync.
    override fun showCpdInfo(data: CpdBean) {
        needSeconds = data.needSeconds
        shCoin = 0
        cpdCoin = data.coinSyd
        coralTotal = 0
        cpdTotal = data.CPD_SYD
        taskList.clear()
        // Nothing to load, so the list is shown empty; debug builds also switch the host activity
        // to its history tab.
        if (coralTotal + cpdTotal <= 0) {
            hideLoading()
            showTaskList()
            if (AppConfig.isDebug) {
                (activity as TaskCpdActivity).switchToHistoryTab()
            }
            return
        }
        coralLoaded = 0
        cpdRequested = 0
        if (cpdTotal > 0) {
            reportOutNetIps()
        } else {
            showTaskList()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Stops any watcher left from the last task before the list is rebuilt.
        cancelInstallWatch()
        loadTasks()
    }

    // 按剩余次数发起请求，计数在回调中递增
    private fun reportOutNetIps() {
        // Starts at cpdRequested, so a second call only sends the requests that have not been
        // answered yet.
        for (i in cpdRequested until cpdTotal) {
            reportOutNetIp()
        }
    }

    private fun reportOutNetIp() {
        LogUtils.log(TAG, "")
        taskPresenter.reportOutNetIp(outNetIp)
    }

    // Turns each material that has both a package name and a download URL into a CPD task worth
    // cpdCoin, and keeps its tracker for the later reports.
    override fun showCpdModel(dataBean: CpdModelBean.DataBean) {
        for (material in dataBean.materials) {
            if (!TextUtils.isEmpty(material.app_apk_name) && !TextUtils.isEmpty(material.app_url)) {
                val tzTaskBean = TzTaskBean(
                    material.icons,
                    material.title,
                    material.description,
                    false,
                    cpdCoin,
                    0,
                    material.app_apk_name
                )
                tzTaskBean.app_url = material.app_url
                tzTaskBean.trackerBean = material.tracker
                taskList.add(tzTaskBean)
            }
        }
        // Post-increment compares the old count. With cpdTotal = 3 the answers see 0, 1 and 2, and
        // only the third passes 2 >= 2, so the list is built once per round.
        if (cpdRequested++ >= cpdTotal - 1) {
            // Coral loading either is not needed or is already finished, so the list is built now;
            // otherwise the missing coral loads are started first.
            if (coralTotal == 0 || coralLoaded >= coralTotal) {
                loadTasksAsync()
            } else {
                loadMoreCoral()
            }
        }
        LogUtils.log(TAG, "$cpdRequested")
    }


    // 按剩余次数加载，计数在回调中递增
    private fun loadMoreCoral() {
        // Starts at coralLoaded, so repeated calls only request the loads still missing; each load
        // is counted in onPartLoaded or onCoralLoaded.
        for (i in coralLoaded until coralTotal) {
            coralDownload?.loadMore(true)
        }
    }

    override fun onPartLoaded() {
        // Counts a partial coral load toward coralTotal in the same way as onCoralLoaded. On the
        // last one it either builds the list or starts the CPD requests.
        if (coralLoaded++ >= coralTotal - 1) {
            if (cpdTotal == 0) {
                loadTasksAsync()
            } else {
                reportOutNetIps()
            }
        }
    }

    // A failed CPD request still counts toward cpdTotal, so one failure does not keep the list
    // from being built.
    override fun onCpdComplete() {
        LogUtils.log(TAG, "syd getCpdModelFail")
        if (cpdRequested++ >= cpdTotal - 1) {
            if (coralTotal == 0 || coralLoaded >= coralTotal) {
                loadTasksAsync()
            } else {
                loadMoreCoral()
            }
        }
        LogUtils.log(TAG, "syd getCpdModelFail $cpdRequested")
    }

    override fun onCoralLoaded(data: MutableList<CoralAD>?) {
        LogUtils.log(TAG, "shanhu onLoadSuccess times")
        data?.forEach {
            // Coral tasks carry shCoin and no package name; loadTasksAsync never deduplicates or
            // filters them.
            val tzTaskBean = TzTaskBean(it.icon, it.title, it.description, true, shCoin, 0, null)
            tzTaskBean.coralAd = it
            taskList.add(tzTaskBean)
        }
        // Same post-increment test as in showCpdModel: only the callback that brings the count to
        // coralTotal goes on to the next step.
        if (coralLoaded++ >= coralTotal - 1) {
            LogUtils.log(TAG, "shanhu onLoadSuccess")
            if (cpdTotal == 0 || cpdRequested >= cpdTotal) {
                loadTasksAsync()
            } else {
                reportOutNetIps()
            }
        }
    }

    // 去重并过滤后刷新任务列表
    private fun loadTasksAsync() {
        // The IO thread filters a copy, so a refresh that refills taskList meanwhile can't upset it.
        val tasks = ArrayList(taskList)
        // Work runs in doInIOThread and the result comes back through t to doInUIThread.
        ThreadUtils.execute(object : AsyncTask<MutableList<TzTaskBean>>() {
            override fun doInIOThread() {
                val resultList = mutableListOf<TzTaskBean>()
                for (tzTaskBean in tasks) {
                    // Coral tasks are kept in their original order without checks.
                    if (tzTaskBean.isShCpd) {
                        resultList.add(tzTaskBean)
                    } else {
                        var pkgIsRepeat = false
                        // Scans what is already kept, so the first CPD task for a package wins;
                        // for example, two materials with the same package leave only the earlier
                        // one.
                        for (addedBean in resultList) {
                            LogUtils.log(addedBean.getTitle())
                            if (!addedBean.isShCpd && !tzTaskBean.isShCpd
                                && addedBean.downLoadPkgName == tzTaskBean.downLoadPkgName
                            ) {
                                pkgIsRepeat = true
                            }
                        }
                        // A CPD task is dropped when its package repeats, is empty, or is already
                        // installed on the device.
                        if (!pkgIsRepeat
                            && !TextUtils.isEmpty(tzTaskBean.downLoadPkgName)
                            && !DeviceInfo.getInstance()
                                .isAppInstalled(tzTaskBean.downLoadPkgName)
                        ) {
                            resultList.add(tzTaskBean)
                        }
                    }
                }
                t = resultList
            }

            override fun doInUIThread() {
                // The screen may have been left while the filter ran.
                if (view == null) return
                taskList.clear()
                taskList.addAll(t)
                showTaskList()
            }

        })
    }

    // 显示任务列表
    private fun showTaskList() {
        // Ends both the first-load spinner and any pull-to-refresh animation.
        hideLoading()
        srl_task.finishRefresh()
        adapter?.notifyDataSetChanged()
        if (taskList.size == 0) {
            iv_empty.visibility = View.VISIBLE
        } else {
            iv_empty.visibility = View.GONE
            // Show events fire each time a non-empty list is displayed, including after each
            // refresh.
            reportShow()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 显示任务弹窗
    private fun showTaskDialog(position: Int) {
        // needSeconds is still -1 when no task info has arrived, and the dialogs need it.
        if (needSeconds == -1)
            return
        if (taskList[position].isShCpd) {
            taskDialog = TaskDialog(requireActivity())
            taskDialog?.show()
            taskDialog?.setData(taskList[position].coralAd, needSeconds, shCoin)
        } else {
            // The CPD dialog's button reports the first click tracker URL, then downloads the APK
            // under the task's package name, with this fragment receiving the download callbacks.
            cpdDialog = TaskCpdDialog(requireActivity(), object : DialogListener() {
                override fun onClick(view: View?) {
                    val trackerBean = taskList[position].trackerBean
                    if (null != trackerBean) {
                        LogUtils.log("CPD -> clikc")
                        UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.name)
                        taskPresenter.reportUrl(trackerBean.clikc[0])
                        AdReportManager.reportEvent("", System.currentTimeMillis(), "",
                            "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.value)
                    }
                    DownloadApkManager.getInstance().downloadCallback = this@TaskCpdFragment
                    DownloadApkManager.getInstance().downloadWithName(
                        requireActivity(),
                        taskList[position].app_url,
                        taskList[position].downLoadPkgName
                    )
                }
            })
            cpdDialog?.setData(
                taskList[position].title,
                taskList[position].description,
                taskList[position].icon,
                needSeconds,
                cpdCoin
            )
            cpdDialog?.show()
        }
    }

    // Closes whichever dialog started the download, reports the start for the selected task, and
    // starts watching for the install.
    override fun onDownloadStart() {
        taskDialog?.dismiss()
        cpdDialog?.dismiss()
        // The task is found by the adapter's selected position, not by anything from the download
        // itself.
        val position = adapter!!.selectedPosition
        if (taskList[position].isShCpd) {
            downloadProcess?.reportDownloadStart(false)
        } else {
            LogUtils.log("CPD -> onDownloadStart")
            val trackerBean = taskList[position].trackerBean
            if (null != trackerBean) {
                UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.name)
                AdReportManager.reportEvent("", System.currentTimeMillis(), "",
                    "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.value)
                taskPresenter.reportUrl(trackerBean.download_start[0])
            }
        }
        startInstallWatch()
    }

    // Reports completion for the selected task: to the coral DownloadProcess, or as the first
    // download_finish tracker URL for CPD.
    override fun onDownloadSuccess(path: String) {
        val position = adapter!!.selectedPosition
        if (taskList[position].isShCpd) {
            downloadProcess?.reportDownloadSuccess(path, false)
        } else {
            LogUtils.log("CPD -> onDownloadSuccess")
            val trackerBean = taskList[position].trackerBean
            if (null != trackerBean) {
                UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.name)
                AdReportManager.reportEvent("", System.currentTimeMillis(), "",
                    "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.value)
                taskPresenter.reportUrl(trackerBean.download_finish[0])
            }
        }
    }

    override fun onDownloadError() {
    }

    override fun onDownloadPause(path: String) {
    }

    override fun onDownloadCancel() {
    }

    // Releases the coral loader, stops any running APK download and install watcher, and detaches
    // from the presenter so no callback reaches the destroyed fragment.
    override fun onDestroy() {
        coralDownload?.release()
        downloadProcess = null
        DownloadApkManager.getInstance().cancelDownload()
        cancelInstallWatch()
        taskPresenter.detachView()
        super.onDestroy()
    }

    private fun cancelInstallWatch() {
        installWatcher?.stop()
        installWatcher = null
    }

    // Does nothing if the activity is finishing, and keeps at most one watcher; a running watcher
    // is left as it is.
    private fun startInstallWatch() {
        if (requireActivity().isFinishing) {
            return
        }
        if (installWatcher == null) {
            installWatcher = InstallWatcher(mContext, object : InstallWatcher.InstallListener {
                // On install, records the installed package on the selected task and moves it to
                // state 1, so that onResume can check activation later.
                override fun installSuc(packageName: String?) {
                    try {
                        taskDialog?.dismiss()
                        cpdDialog?.dismiss()
                        val adapter = adapter
                        if (adapter != null) {
                            val position = adapter.selectedPosition
                            taskList[position].currentPkgName = packageName
                            taskList[position].state = 1 // 未激活
                            adapter.notifyItemChanged(position)
                            if (taskList[position].isShCpd) {
                                // Coral installs are also registered with AppInstallManager under
                                // the package name, description and icon.
                                AppInstallManager.getInstance().addTask(packageName ?: "", taskList[position]
                                    .description ?: "", taskList[position].icon)
                                downloadProcess?.reportInstallSuccess(false)
                            } else {
                                val trackerBean = taskList[position].trackerBean
                                if (null != trackerBean) {
                                    // For CPD, install start and install finish are both reported
                                    // here, one after the other, since only the finished install
                                    // is seen.
                                    UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_START.name)
                                    AdReportManager.reportEvent("", System.currentTimeMillis(), "",
                                        "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_START.value)
                                    LogUtils.log("CPD -> install_start")
                                    taskPresenter.reportUrl(trackerBean.install_start[0])
                                    UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH.name)
                                    AdReportManager.reportEvent("", System.currentTimeMillis(), "",
                                        "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH.value)
                                    LogUtils.log("CPD -> install_finish")
                                    taskPresenter.reportUrl(trackerBean.install_finish[0])
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            installWatcher?.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets DownloadApkManager carry on with an install that was waiting while the screen was
        // away.
        DownloadApkManager.getInstance().resumeInstall()
        try {
            if (needSeconds == -1) {
                return
            }
            checkActivation()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.logError(Unit)
        }
    }

    // Treats hiding and showing the fragment like pause and resume, so checkActivation also runs
    // when the page becomes visible again.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    // Runs on each resume for the selected task once it has an installed package and is not in
    // state 3. needSeconds == 0 activates it at once; otherwise UsageAccessManager decides between
    // activated, partly used (which opens AwardActivity once) or state 1 again.
    private fun checkActivation() {
        val position = adapter?.selectedPosition ?: return
        if (taskList.isEmpty() || taskList[position].state == 3) {
            return
        }
        val pkg = taskList[position].currentPkgName ?: return
        // The install is already seen once currentPkgName is set, so the watcher is no longer
        // needed.
        cancelInstallWatch()
        if (needSeconds == 0) {
            // The state != 2 checks make the activation report go out only once per task, however
            // often the page resumes.
            if (taskList[position].isShCpd && taskList[position].state != 2) {// 上报激活
                downloadProcess?.reportAppActivated()
            } else if (!taskList[position].isShCpd && taskList[position].state != 2) {
                val trackerBean = taskList[position].trackerBean
                if (null != trackerBean) {
                    UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.name)
                    AdReportManager.reportEvent("", System.currentTimeMillis(), "", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.value)
                    LogUtils.log("CPD -> activation")
                    taskPresenter.reportUrl(trackerBean.activation[0])
                }
            }
            taskList[position].state = 2 // 已激活
            adapter?.notifyItemChanged(position)
            return
        }
        if (UsageAccessManager.hasUsageAccess(pkg, needSeconds)) {
            if (taskList[position].isShCpd && taskList[position].state != 2) {// 上报激活
                downloadProcess?.reportAppActivated()
            } else if (!taskList[position].isShCpd && taskList[position].state != 2) {
                val trackerBean = taskList[position].trackerBean
                if (null != trackerBean) {
                    LogUtils.log("CPD -> activation")
                    UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.name)
                    AdReportManager.reportEvent("", System.currentTimeMillis(), "", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.value)
                    taskPresenter.reportUrl(trackerBean.activation[0])
                }
            }
            taskList[position].state = 2 // 已激活
            adapter?.notifyItemChanged(position)
        } else if (UsageAccessManager.hasUsageAccess(pkg, 5)) {
            if (awardOpened) {
                return
            }
            awardOpened = true
            taskList[position].state = 4
            adapter?.notifyItemChanged(position)
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", 0)
            bundle.putString("main_carrier_type", "")
            openActivity(AwardActivity::class.java, bundle)
        } else {
            taskList[position].state = 1 // 未激活
            adapter?.notifyItemChanged(position)
        }
    }

    // The state of the clicked row picks the action, while the package and updates for states 1
    // and 4 use the adapter's selected position.
    override fun onItemViewClick(view: View, position: Int) {
        when (taskList[position].state) {
            1 -> {// 激活
                val adapter = adapter ?: return
                val pkg = taskList[adapter.selectedPosition].currentPkgName
                // Without a recorded package the task goes back to state 0 so it can be downloaded
                // again.
                if (pkg == null) {
                    showToast("")
                    taskList[adapter.selectedPosition].state = 0 // 需要下载
                    adapter.notifyItemChanged(adapter.selectedPosition)
                    return
                }
                // If the app is still installed, usage-access settings are opened for its package;
                // the result is checked again in checkActivation on return.
                if (AppUsageUtils.isAppInstalled(activity!!, pkg)) {
                    UsageAccessManager.openUsageAccessSettings(pkg)
                } else {
                    showToast("未找到当前APP、可能被卸载，请重试~")
                    taskList[adapter.selectedPosition].state = 0 // 需要下载
                    adapter.notifyItemChanged(adapter.selectedPosition)
                }
            }
            3 -> {// 完成
                showToast("当前任务已完成，试试其他任务吧！")
            }
            0 -> {// 需要下载
                awardOpened = false
                // The dialog needs usage-stats permission, since activation is judged by usage
                // time; without it the permission dialog is shown instead.
                if (AppUsageUtils.hasUsageStatsPermission()) {
                    showTaskDialog(position)
                } else {
                    UsageAccessManager.showUsageAccessDialog(requireActivity())
                }
            }
            4 -> {// 打开页面
                val adapter = adapter ?: return
                val pkg = taskList[adapter.selectedPosition].currentPkgName
                if (pkg == null) {
                    showToast("")
                    taskList[adapter.selectedPosition].state = 0 // 需要下载
                    adapter.notifyItemChanged(adapter.selectedPosition)
                    return
                }
                if (AppUsageUtils.isAppInstalled(activity!!, pkg)) {
                    UsageAccessManager.openUsageAccessSettings(pkg)
                } else {
                    showToast("未找到当前APP、可能被卸载，请重试~")
                    taskList[adapter.selectedPosition].state = 0 // 需要下载
                    adapter.notifyItemChanged(adapter.selectedPosition)
                }
            }
            2 -> {// 待提交
                // Opens AwardActivity with the coin amount for the task's source, then finishes
                // the host activity.
                ExpressAdManager.report("")
                val bundle = Bundle()
                val adapter = adapter
                if (adapter != null) {
                    if (taskList[adapter.selectedPosition].isShCpd) {
                        bundle.putInt("main_cur_coin", shCoin)
                        bundle.putString("main_carrier_type", "")
                    } else {
                        bundle.putInt("main_cur_coin", cpdCoin)
                        bundle.putString("main_carrier_type", "")
                    }
                }
                openActivity(AwardActivity::class.java, bundle)
                activity?.finish()
            }
        }
    }

    // The coral SDK hands over its DownloadProcess here; it is stored so later download, install
    // and activation steps report back to it. A null argument throws at the !!.
    override fun startDownload(downloadProcess: DownloadProcess?) {
        this.downloadProcess = downloadProcess
        val downloadUrl = downloadProcess!!.downloadUrl
        val pkg = downloadProcess.packageName
        DownloadApkManager.getInstance().downloadCallback = this
        DownloadApkManager.getInstance()
            .downloadWithName(requireActivity(), downloadUrl, pkg)
    }

    override fun onAdClosed() {
    }

    // Closing the coral install dialog also starts the install watcher, in the same way as
    // onDownloadStart.
    override fun onInstallDialogDismiss() {
        taskDialog?.dismiss()
        startInstallWatch()
    }

    // Reports one show event and the first show tracker URL for each CPD task that has a tracker;
    // coral tasks send nothing here.
    private fun reportShow() {
        for (bean in taskList) {
            if (!bean.isShCpd) {
                val trackerBean = bean.trackerBean
                if (null != trackerBean) {
                    LogUtils.log("")
                    UmengEventReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.name)
                    AdReportManager.reportEvent("", System.currentTimeMillis(), "",
                        "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.value)
                    taskPresenter.reportUrl(trackerBean.show[0])
                }
            }
        }
    }
}
