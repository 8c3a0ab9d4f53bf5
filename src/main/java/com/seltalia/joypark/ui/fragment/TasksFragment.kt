/*
 * Runs the task screen: it shows the user's balances, a seven-column sign-in calendar and a task
 * list, and it handles app-install tasks. UserPresenter is attached in initData and detached in
 * onDestroy, and results come back through the StationView callbacks. Each resume or
 * pull-to-refresh calls loadUserInfo, or loginByDevice when there is no token. showMyInfo then
 * fills the views and requests the task messages, which arrive in showUserTask. When the user
 * triggers a task, the server reply in showStationDrainage starts a download and an
 * InstallWatcher. When the watched install succeeds, the watcher reports a carrier value and, for
 * timed tasks, stores a DRAINAGE record that later resumes check.
 */
package com.seltalia.joypark.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.common.watch.InstallWatcher
import com.seltalia.joypark.login.presenter.UserPresenter
import com.seltalia.joypark.mvp.view.StationView
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.manager.UsageAccessManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.StationDrainageBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.mvp.model.WeekMsg
import com.seltalia.joypark.ui.activitys.CouponsRecordActivity
import com.seltalia.joypark.ui.activitys.WithdrawActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.utils.EventReporter
import com.seltalia.joypark.utils.SpaceItemDecoration
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.joypark.adapter.SignInAdapter
import com.seltalia.joypark.adapter.TaskAdapter2
import com.seltalia.library.net.netstatus.NetUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import lib.common.app.utils.click.FastClickUtils
import lib.common.base.utils.json.JsonUtils

class TasksFragment : BaseFragment(), StationView, View.OnClickListener, OnRefreshListener {

    /**
     * Created on first use. initData attaches this view before any load is started.
     */
    private val tasksPresenter by lazy { UserPresenter() }

    private var taskAdapter: TaskAdapter2? = null

    private var signAdapter: SignInAdapter? = null

    /**
     * Package name and key of the most recent install task, set in showStationDrainage. The
     * install callback reports with pkgKey.
     */
    private var pkgName: String = ""
    private var pkgKey: String = ""

    /**
     * At most one watcher exists at a time. startInstallWatch refuses to start while this is
     * non-null, so callers release the old one first.
     */
    private var installWatcher: InstallWatcher? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_tasks
    }

    override fun initData() {
        tasksPresenter.attachView(this)
        initView()
    }

    private fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item).setOnRefreshListener(this)
        requireView().findViewById<RelativeLayout>(R.id.ll_tasks_drawcash).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_task_sign).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.ll_task_coupons).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_task_sign).setOnClickListener(this)
        setupRecyclerViews()
    }

    private fun checkPendingDrainage() {
        // Reads the record saved by the install callback when a task had seconds above zero. No
        // record means there is nothing to check.
        val value = EventReporter.getInstance().getString("DRAINAGE")
        if (!TextUtils.isEmpty(value)) {
            val map = JsonUtils.fromJson(value, HashMap::class.java) as HashMap<String, Any>
            val pkgName = map["pkgName"] as String
            val seconds = map["seconds"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
            val pkgKey = map["pkgKey"] as String
            // The record is removed only after a successful submit of carrier value "1". If the
            // check fails, the record stays and is checked again on the next resume.
            if (UsageAccessManager.hasUsageAccess(pkgName, seconds)) {
                tasksPresenter.submitCarrierValue("FIRSTDOWNLOADS", "1", pkgKey)
                EventReporter.getInstance().remove("DRAINAGE")
            }
        }
    }

    private fun setupRecyclerViews() {
        // 任务列表
        requireView().findViewById<RecyclerView>(R.id.recy_tasks).addItemDecoration(
            SpaceItemDecoration(1, BubbleUtils.dp2px(10))
        )
        requireView().findViewById<RecyclerView>(R.id.recy_tasks).setItemViewCacheSize(10)
        taskAdapter = TaskAdapter2(mContext)
        requireView().findViewById<RecyclerView>(R.id.recy_tasks).adapter = taskAdapter
        taskAdapter?.setOnTaskActionListener(object : TaskAdapter2.OnTaskActionListener {
            override fun onAction(bean: StationDrainageBean) {
                // Null type or key is sent as an empty string. The reply arrives in
                // showStationDrainage.
                tasksPresenter.submitStationDrainage(
                    bean.carrierType ?: "",
                     bean.key ?: "",
                    bean
                )
            }
        })

        // SignIn
        requireView().findViewById<RecyclerView>(R.id.rv_task_sign).layoutManager = GridLayoutManager(mContext, 7)
        // Starts with no week data and zero signed days. updateSignCalendar fills both in after
        // user info loads.
        signAdapter = SignInAdapter(mContext, null, 0)
        requireView().findViewById<RecyclerView>(R.id.rv_task_sign).adapter = signAdapter

    }

    override fun onClick(v: View?) {
        // FastClickUtils is keyed by the view id, so repeated taps on the same view are dropped.
        // Both sign-in views open the same page, yet each has its own id.
        if (FastClickUtils.isFastClick(v?.id)) {
            return
        }
        // With no connection, a toast is shown and no page opens.
        if (NetUtils.isNetworkConnected(context) == false) {
            showToast("")
            return
        }
        when (v?.id) {
            R.id.tv_task_sign, R.id.ll_task_sign -> {
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 4)
                openActivity(WrapperActivity::class.java, bundle)
            }

            R.id.ll_tasks_drawcash -> {
                openActivity(WithdrawActivity::class.java)
            }

            R.id.ll_task_coupons -> {
                openActivity(CouponsRecordActivity::class.java)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh takes the same path as onResume. showMyInfo ends the refresh as
        // successful, and the no-argument onRefresh ends it as failed.
        if (!TextUtils.isEmpty(UserManager.getInstance().token)) {
            tasksPresenter.loadUserInfo()
        } else {
            tasksPresenter.loginByDevice()
        }
    }

    override fun onRefresh() {
        // Ends the pull-to-refresh with a failure flag. It does so only while AppConfig.appState
        // is 0 and the activity is still alive.
        if(AppConfig.appState == 0 && activity != null && !activity!!.isFinishing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item).finishRefresh(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            // Hide and show from the parent FragmentManager do not call onPause or onResume, so
            // they are called here. Showing this tab then reloads user info just like a real
            // resume.
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        if(AppConfig.appState == 0) {
            // The refresh layout's id is used as a FastClickUtils key. A second resume that
            // FastClickUtils treats as a fast click skips the reload and the drainage check, for
            // example onHiddenChanged(false) followed closely by a real resume.
            if (FastClickUtils.isFastClick(view?.findViewById<ViewGroup>(R.id.srl_task_item)?.id))
                return
            if (!TextUtils.isEmpty(UserManager.getInstance().token)) {
                tasksPresenter.loadUserInfo()
            } else {
                tasksPresenter.loginByDevice()
            }
            // Runs after the user-info request is sent and does not wait for its result.
            checkPendingDrainage()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showMyInfo(info: MyInfo?) {
        // Nothing is updated unless AppConfig.appState is 0 and the activity is alive. In that
        // case the refresh spinner also stays running.
        if(AppConfig.appState == 0 && activity != null && !activity!!.isFinishing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item).finishRefresh(true)
            // 加载任务列表
            tasksPresenter.loadTaskMessages()

            // 设置签到信息
            requireView().findViewById<TextView>(R.id.tv_task_sign_hint)
                .text = "还需连续签到${365 - info!!.complete!!}天，直接到账"

            // 设置金币数量
            requireView().findViewById<TextView>(R.id.tv_task_gold).text =
                SpanUtils().run {
                    // Each style call follows the append it belongs to. Cash is drawn at 24sp,
                    // then coin is drawn at 12sp in color_626262.
                    this.append(info.userMsg.cash.toString())
                    setFontSize(BubbleUtils.sp2px(24))
                    append(info.userMsg.coin.toString())
                    setForegroundColor(ContextCompat.getColor(requireContext(), R.color.color_626262))
                    setFontSize(BubbleUtils.sp2px(12))
                    this.create()
                }

            requireView().findViewById<TextView>(R.id.tv_task_coupons).text =
                SpanUtils().run {
                    this.append(info.userMsg.diamonds.toString())
                    setFontSize(BubbleUtils.sp2px(24))
                    append("")
                    setForegroundColor(ContextCompat.getColor(requireContext(), R.color.color_626262))
                    setFontSize(BubbleUtils.sp2px(12))
                    create()
                }

            // 更新任务列表
            taskAdapter?.setItems(info.autoList)
            requireView().findViewById<RecyclerView>(R.id.recy_tasks).adapter?.notifyDataSetChanged()
            updateSignCalendar(info.weekComplete, info.weekMsg)
        }
    }

    private fun updateSignCalendar(weekComplete: Int, list: List<WeekMsg>?) {
        signAdapter?.weekMsgs = list
        signAdapter?.signedDays = weekComplete
        // Reads the view through view?, so when the view is already gone the adapter fields are
        // updated but nothing is redrawn.
        view?.findViewById<RecyclerView>(R.id.rv_task_sign)?.adapter?.notifyDataSetChanged()
    }

    override fun showUserTask(data: UserTaskMsgBean) {
        if(AppConfig.appState == 0 && activity != null && !activity!!.isFinishing) {
            // gromoreVideoSurplus changes only when the reply carries GROMORE_VEDIO rules.
            // Otherwise the previous value is kept.
            if (data.vedioRules != null && data.vedioRules.GROMORE_VEDIO != null) {
                AppConfig.gromoreVideoSurplus = data.vedioRules.GROMORE_VEDIO.surplus
            }
            AdConfigManager.setVideoRateInVideoAndFull(data.vedioRateInVedioAndFull)
            AdConfigManager.setCashOutInsertRate(data.cashOutInsertScreenRate)
            // The remaining ad settings are passed to AdConfigManager as they arrive, whether or
            // not the reply includes video rules.
            AdConfigManager.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)
            AdConfigManager.saveGromoreFlags(data.gromoreFlagBean)
        }
    }

    override fun showStationDrainage(bean: StationDrainageBean?) {
        // Both fields fall back to an empty string when the reply is null, and the download is
        // still started with an empty URL.
        pkgKey = bean?.key ?: ""
        pkgName = bean?.pkg ?: ""
        DownloadApkManager.getInstance().downloadWithName(
            requireActivity(),
            bean?.downloadUrl ?: "",
            pkgName
        )
        // The earlier watcher is released first. Without this, startInstallWatch would return
        // early and the new task's install would not be watched.
        releaseInstallWatcher()
        startInstallWatch(bean)

    }

    private fun releaseInstallWatcher() {
        installWatcher?.stop()
        installWatcher = null
    }

    private fun startInstallWatch(bean: StationDrainageBean?) {
        // Returns without watching if the activity is finishing or a watcher already exists.
        if (requireActivity().isFinishing || installWatcher != null) return
        installWatcher = InstallWatcher(mContext, object : InstallWatcher.InstallListener {
            override fun installSuc(packageName: String?) {
                packageName?.let {
                    try {
                        // Example: when seconds is 30, the value is "3" and a DRAINAGE record with
                        // pkgName, seconds and pkgKey is saved. checkPendingDrainage later submits
                        // "1" for it. When seconds is 0 or null, "1" is submitted right away and
                        // nothing is saved.
                        val carrierValue = if ((bean?.seconds ?: 0) > 0) "3" else "1"
                        if ("3" == carrierValue) {
                            val map = hashMapOf<String, Any?>().apply {
                                put("pkgName", pkgName)
                                put("seconds", bean?.seconds ?: 0)
                                put("pkgKey", bean?.key)
                            }
                            EventReporter.getInstance()
                                .save("DRAINAGE", JsonUtils.toJson(map))
                        }
                        // The key sent here is the fragment's pkgKey field, which
                        // showStationDrainage set from the same bean.
                        tasksPresenter.submitCarrierValue(
                            "FIRSTDOWNLOADS",
                            carrierValue,
                            pkgKey
                        )
                        // The watcher is stopped after the first reported install, so one task
                        // submits at most once per watcher.
                        releaseInstallWatcher()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }
        )
        installWatcher?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The watcher is released before the presenter is detached, so an install callback cannot
        // submit through a presenter with no view attached.
        releaseInstallWatcher()
        tasksPresenter.detachView()
    }
}
