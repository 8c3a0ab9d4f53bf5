/*
 * Lists app-usage tasks and tracks whether the user has used each app long enough to earn its
 * reward. onViewReady attaches the presenter and requests tasks. onTaskCpdLoaded turns each entry
 * into a TzTaskBean in state 1 and stores needSeconds, then loadInstalledTasks keeps only tasks
 * whose package is installed before redrawing. Taps branch on task state: 1 and 4 call
 * UsageAccessManager.openUsageAccessSettings for the package, 2 opens AwardActivity and marks the
 * task 3, and 3 only shows a toast. Each resume after a load runs checkTaskState, which moves the
 * selected task to state 2 or 4 based on its usage.
 */
package com.seltalia.joypark.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.login.presenter.TaskCpdPresenter
import com.seltalia.joypark.mvp.view.TaskCpdView
import com.seltalia.joypark.manager.UsageAccessManager
import com.seltalia.joypark.mvp.model.TaskCpdBean
import com.seltalia.joypark.mvp.model.TzTaskBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.fragment.base.BaseListFragment
import com.seltalia.joypark.utils.AppUsageUtils
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.joypark.utils.thread.AsyncTask
import com.seltalia.joypark.utils.thread.ThreadUtils
import com.seltalia.joypark.adapter.CpdHistoryAdapter
import com.seltalia.joypark.withdraw.adapter.listener.ItemViewClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class TaskCpdHistoryFragment : BaseListFragment(), TaskCpdView, OnRefreshListener, ItemViewClickListener {

    private val presenter by lazy { TaskCpdPresenter() }
    private var adapter: CpdHistoryAdapter? = null
    private val taskList = mutableListOf<TzTaskBean>()
    /**
     * -1 means no task list has loaded yet, and onResume skips checkTaskState until
     * onTaskCpdLoaded replaces it.
     */
    private var needSeconds = -1
    /**
     * Set when the partial-usage award screen opens. Nothing shown resets it, so that screen opens
     * at most once per fragment instance.
     */
    private var awardShown = false
    override fun getLayoutId(): Int {
        return R.layout.activity_task

    }

    /**
     * Setup lives in onViewReady instead.
     */
    override fun initData() {
    }


    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recy_task).layoutManager = LinearLayoutManager(activity)
        adapter = CpdHistoryAdapter(taskList, activity!!)
        requireView().findViewById<RecyclerView>(R.id.recy_task).adapter = adapter
        adapter?.setOnItemChildClickListener(this)
    }

    /**
     * Ends the loading and pull-to-refresh indicators, passes needSeconds to the adapter, and
     * shows the empty image only when the filtered list has no tasks.
     */
    private fun refreshTaskList() {
        hideLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_task).finishRefresh()
        adapter?.setCountdownSeconds(needSeconds)
        adapter?.notifyDataSetChanged()
        if (taskList.size == 0) {
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        }
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_task)
            .setOnRefreshListener(this)
    }

    override fun onViewReady() {
        super.onViewReady()
        // The presenter is attached before requestTasks so its callback reaches this view.
        // initView runs before the request so the adapter exists when results arrive.
        presenter.attachView(this)
        initView()
        initListener()
        requestTasks()
    }

    private fun requestTasks() {
        presenter.loadCpdTasks()
    }

    override fun onDestroyView() {
        // Detaching before super.onDestroyView keeps later presenter callbacks from reaching a
        // view being torn down.
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Showing the fragment runs onResume, which re-checks the selected task's usage; hiding it
     * runs onPause.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }


    override fun onResume() {
        super.onResume()
        try {
            if (needSeconds != -1) {
                checkTaskState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.log(Unit)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestTasks()
    }

    override fun onTaskCpdLoaded(taskCpdBean: TaskCpdBean) {

        taskList.clear()

        // Any value other than -1 enables checkTaskState on later resumes.
        needSeconds = taskCpdBean.needSeconds

        // Every loaded task starts in state 1. Until the background filter finishes, taskList
        // briefly holds the unfiltered entries.
        for (bean in taskCpdBean.list) {
            taskList.add(
                TzTaskBean(
                    bean.icon,
                    bean.name,
                    bean.coin,
                    1,
                    bean.pkg,
                    bean.aid
                )
            )
        }
        loadInstalledTasks()
    }

    override fun onItemViewClick(view: View, position: Int) {

        // States as used here: 1 means not started, 2 means the usage goal is met, 3 means done,
        // and 4 means usage was too short.
        when (taskList[position].state) {
            1 -> {

                // State 1 needs usage-stats permission first; without it, the permission dialog
                // shows and nothing else happens.
                if (!AppUsageUtils.hasUsageStatsPermission()) {

                    UsageAccessManager.showUsageAccessDialog(requireActivity())
                    return
                }

                adapter?.let {
                    // The package comes from the adapter's selected row, not from the tapped
                    // position.
                    val pkg = taskList[it.selectedPosition].currentPkgName

                    // When there is no package or the app is no longer installed, the task is
                    // marked done (3) so it cannot be retried.
                    if (pkg == null) {
                        showToast("任务异常，请重试~")
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                        return
                    }
                    if (!AppUsageUtils.isAppInstalled(activity!!, pkg)) {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                        return@let
                    }


                    UsageAccessManager.openUsageAccessSettings(pkg)
                }

            }
            // Sends the task's coin, the "CPD_USEAPP" carrier and its aid to AwardActivity, then
            // marks the task 3 so a second tap only shows the toast.
            2 -> {
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", taskList[position].coin)
                adapter?.let {
                    bundle.putString("main_carrier_type", "CPD_USEAPP")
                }
                bundle.putString("main_extra_id", taskList[position].aid)

                openActivity(
                    AwardActivity::class.java, bundle
                )
                taskList[position].state = 3
                adapter?.notifyItemChanged(position)
            }
            3 -> {
                showToast("当前任务已完成，试试其他任务吧！")
            }
            // Same flow as state 1 but without the permission check, since that was already
            // passed.
            4 -> {

                adapter?.let {
                    val pkg = taskList[it.selectedPosition].currentPkgName

                    if (pkg == null) {
                        showToast("任务异常，请重试~")
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                        return
                    }
                    if (!AppUsageUtils.isAppInstalled(activity!!, pkg)) {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                        return@let
                    }
                    UsageAccessManager.openUsageAccessSettings(pkg)
                }
            }
        }
    }

    private fun loadInstalledTasks() {
        // The IO thread filters a copy, so a refresh that refills taskList meanwhile can't upset it.
        val tasks = ArrayList(taskList)
        ThreadUtils.execute(object : AsyncTask<List<TzTaskBean>>() {
            override fun doInIOThread() {

                val installedTasks = mutableListOf<TzTaskBean>()

                for (i in tasks.indices) {
                    // For example, three loaded tasks with two of the apps installed leave two
                    // entries in taskList after the UI step.
                    if (DeviceInfo.getInstance().isAppInstalled(tasks[i].currentPkgName)) {
                        installedTasks.add(tasks[i])
                    }
                }
                t = installedTasks
            }

            override fun doInUIThread() {
                // The screen may have been left while the filter ran.
                if (view == null) return
                taskList.clear()
                // The result replaces taskList only on the UI thread, where the adapter reads it.
                taskList.addAll(t)
                refreshTaskList()
            }

        })
    }


    override fun onTasksUpdated() {
        refreshTaskList()
    }

    // 根据应用使用时长更新当前任务状态
    private fun checkTaskState() {
        // Example with needSeconds = 60: usage that meets 60 seconds sets state 2. Usage of at
        // least 5 seconds but under 60 sets state 4 and, only the first time, opens AwardActivity
        // with 0 coins. Anything shorter sets state 4. A task already in state 3 is left as is.
        val adapter = adapter ?: return
        val position = adapter.selectedPosition

        if (taskList[position].state == 3) {
            return
        }

        val packageName = taskList[position].currentPkgName ?: return
        // With needSeconds 0 the task is set to 2 at once, but the usage check below still runs
        // afterwards and sets the final state.
        if(needSeconds == 0){
            taskList[position].state = 2
            adapter.notifyItemChanged(position)
        }
        // 核心判断逻辑
        if (UsageAccessManager.hasUsageAccess(packageName,needSeconds)) {
            // 已满足所需使用时长
            taskList[position].state = 2
            adapter.notifyItemChanged(position)
        } else {
            if (UsageAccessManager.hasUsageAccess(packageName, 5)) {
                if (awardShown) return   // 防止重复奖励
                awardShown = true
                taskList[position].state = 4
                adapter.notifyItemChanged(adapter.selectedPosition)
                val bundle = Bundle()
                // The partial-usage award screen is opened with zero coins.
                bundle.putInt("main_cur_coin", 0)
                bundle.putString("main_carrier_type", "CPD_USEAPP")
                openActivity(AwardActivity::class.java, bundle)
            } else {
                // 小于5秒
                taskList[position].state = 4
                adapter.notifyItemChanged(adapter.selectedPosition)
            }
        }

    }


}
