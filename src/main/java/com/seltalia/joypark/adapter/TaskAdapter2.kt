/*
 * Binds the task-list rows and turns a click on a row or its button into that task's action. Each
 * click goes through handleTaskClick: a pending reward opens AwardActivity first, otherwise the
 * baseConfig taskId selects a screen jump, an ad, a voice red envelope or the download flow.
 * Download rows read only the first StationDrainageBean in otherConfig.list, and in some states
 * that bean is handed to the listener set with setOnTaskActionListener. Activities are started
 * from AppManager's current activity rather than the adapter's context, and two task IDs instead
 * open MainActivity and switch it to its second tab after a delay.
 */
package com.seltalia.joypark.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.manager.UsageAccessManager
import com.seltalia.joypark.manager.VoiceRedEnvelopeManager
import com.seltalia.joypark.mvp.model.MyInfo
import com.seltalia.joypark.mvp.model.StationDrainageBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.utils.AppUsageUtils
import com.seltalia.joypark.utils.EventReporter
import com.seltalia.joypark.utils.JumpActivityUtils
import com.seltalia.joypark.utils.ToastUtils
import library.common.app.utils.AppManager
import lib.common.base.utils.json.JsonUtils

/**
 * items may be null, in which case the list has no rows.
 */
class TaskAdapter2(
    private val context: Context,
    private var items: List<MyInfo.AutoListBean>? = null
) : RecyclerView.Adapter<TaskAdapter2.TaskViewHolder>() {

    /**
     * Called from the download flow with the first drainage bean, for status 0, or status 3 with
     * the app not installed, once usage-stats permission is held.
     */
    interface OnTaskActionListener {
        fun onAction(bean: StationDrainageBean)
    }

    private var taskActionListener: OnTaskActionListener? = null

    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById<TextView>(R.id.item_task_title)
        val moneyText: TextView = itemView.findViewById<TextView>(R.id.item_task_money)
        val couponsText: TextView = itemView.findViewById<TextView>(R.id.item_task_coupons)
        val progressText: TextView = itemView.findViewById<TextView>(R.id.item_task_progress)
        val taskButton: TextView = itemView.findViewById<TextView>(R.id.item_task)
        val contentText: TextView = itemView.findViewById<TextView>(R.id.item_task_content)
        val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.item_task_pb)
        val rootLayout: FrameLayout = itemView.findViewById<FrameLayout>(R.id.ll_task_root)
    }

    /**
     * When the reward flag is set, clears the express ad carrier and opens AwardActivity carrying
     * the coin, the di value under the coupons key and the carrier type; the returned flag tells
     * handleTaskClick to stop there.
     */
    private fun handleRewardBean(bean: MyInfo.AutoListBean.BaseConfigBean): Boolean{
        if (bean.isRewardDiStatus) {
            ExpressAdManager.setCarrier("")
            val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", bean.rcoin)
            bundle.putInt("main_cur_coupons", bean.di)
            bundle.putString("main_carrier_type", bean.diCarrierType)
            intent.putExtras(bundle)
            AppManager.getAppManager().currentActivity.startActivity(intent)
        }
        return bean.isRewardDiStatus
    }

    /**
     * Button and row clicks lead to the same handling.
     */
    private fun onButtonClick(bean: MyInfo.AutoListBean, view: View) {
        handleTaskClick(bean)
    }

    private fun onItemViewClick(bean: MyInfo.AutoListBean, view: View) {
        handleTaskClick(bean)
    }

    private fun handleTaskClick(bean: MyInfo.AutoListBean) {
        val baseConfig = bean.baseConfig
        if (handleRewardBean(baseConfig)) {
            return
        }
        // The current activity from AppManager is used for all jumps, not the adapter's context.
        val activity: Activity = AppManager.getAppManager().currentActivity
        val taskId = bean.baseConfig.taskId
        // A missing taskId shows the not-configured toast, the same as an unknown ID in the else
        // branch.
        if (taskId == null) {
            ToastUtils.show("活动未配置")
            return
        }
        // Every branch returns except VEDIO_RED_MINI and VEDIO_RED, which are empty and fall
        // through to the MainActivity code after the when.
        when (taskId) {
            "TO_CPD" -> {
                JumpActivityUtils.jumpTo("TO_CPD", activity)
                return
            }

            "TO_DOUDOU" -> {
                JumpActivityUtils.jumpTo("TO_DOUDOU",activity)
                return
            }

            "BAIDU_COIN" -> {
                // BAIDU_COIN opens the same BAIDU_NEWS destination as the next branch.
                JumpActivityUtils.jumpTo("BAIDU_NEWS",activity)
                return
            }

            "BAIDU_NEWS" -> {
                JumpActivityUtils.jumpTo("BAIDU_NEWS",activity)
                return
            }

            "TO_MOKU" -> {
                JumpActivityUtils.jumpTo("TO_MOKU",activity)
                return
            }

            "TO_TURN" -> {
                JumpActivityUtils.jumpTo("TO_TURN",activity)
                return
            }

            "APP_HIGH_ACTIVITY" -> {
                // Passes the status as a string along with the coin from otherConfig.
                JumpActivityUtils.jumpTo("APP_HIGH_ACTIVITY", activity, bean.otherConfig.status.toString(), bean.otherConfig.coin)
                return
            }

            "VEDIO" -> {
                // Allowed only while completed runs are below the maximum: 3 of 5 preloads the
                // full-screen ad and opens the video screen, while 5 of 5 only shows the
                // done-for-today toast.
                if (bean.baseConfig.runingComplete < bean.baseConfig.runingMax) {
                    AdManager2.getInstance().preloadAd(activity, "SENCEFULL_PRE")
                    JumpActivityUtils.jumpTo("VEDIO", activity)
                    return
                }
                //广告已达次数
                ToastUtils.show("今日已完成，请明日再来")
                return
            }

            "TO_VOICE" -> {
                // Hands coin and di from otherConfig to the voice red envelope request.
                VoiceRedEnvelopeManager.requestVoiceAd(bean.otherConfig.coin,bean.otherConfig.di)
                return
            }

            "VEDIO_RED_MINI" -> {

            }

            "TO_DOWNLOADS" -> {
                var drainageBean: StationDrainageBean? = null
                // Only the first entry of otherConfig.list is used. A null or empty list leaves
                // drainageBean null, every status test below fails, and the click does nothing.
                if ((bean.otherConfig.list?.size ?: 0) > 0) {
                    bean.otherConfig.list?.let {
                        drainageBean = it.get(0)
                    }
                }
                // A status equal to 0 implies drainageBean is non-null, so the !! that follows cannot
                // throw. The usage-stats permission is requested before the listener is called.
                if (drainageBean?.status == 0) {
                    // 判断是否有使用权限
                    if (!AppUsageUtils.hasUsageStatsPermission()) {
                        // Without usage-stats permission the access dialog is shown and the click
                        // ends there.
                        UsageAccessManager.showUsageAccessDialog(AppManager.getAppManager().currentActivity)
                        return
                    }
                    taskActionListener?.onAction(drainageBean!!)
                    return
                }else if(drainageBean?.status == 1){
                    // Status 1 opens AwardActivity with the drainage coin, the FIRSTDOWNLOADS
                    // carrier type and the bean key as extra ID.
                    val bundle = Bundle()
                    bundle.putInt("main_cur_coin", drainageBean!!.coin)
                    bundle.putString("main_carrier_type", "FIRSTDOWNLOADS")
                    bundle.putString("main_extra_id", drainageBean!!.key)
                    val intent = Intent(activity, AwardActivity::class.java)
                    intent.putExtras(bundle)
                    ExpressAdManager.setCarrier("")
                    activity.startActivity(intent)
                    return
                } else if (drainageBean?.status == 2) {

                } else if (drainageBean?.status == 3) {
                    // 判断是否有使用权限
                    if (!AppUsageUtils.hasUsageStatsPermission()) {
                        UsageAccessManager.showUsageAccessDialog(AppManager.getAppManager().currentActivity)
                        return
                    }
                    //查询应用是否存在
                    val installed = AppUsageUtils.isAppInstalled(context, drainageBean!!.pkg)
                    // 应用不存在
                    if (!installed) {
                        taskActionListener?.onAction(drainageBean!!)
                    } else {
                        UsageAccessManager.openUsageAccessSettings(drainageBean!!.pkg)
                    }

                    return
                }
                // Status 2, any other status or a missing bean end here without action.
                return
            }

            "VEDIO_RED" -> {

            }

            else -> {
                ToastUtils.show("活动未配置")
                return
            }
        }
        // Reached only by the two fall-through task IDs; any exception while starting MainActivity
        // or posting the follow-up is caught and ignored.
        try {
            // 创建跳转到MainActivity的Intent
            val intent = Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
            AppManager.getAppManager().currentActivity.startActivity(intent) // 启动MainActivity
            Handler(Looper.getMainLooper()).postDelayed({
                // Looked up once the started MainActivity exists.
                var mainActivity: MainActivity? = null
                // If no MainActivity is on the stack when the callback runs, nothing happens.
                for (stackActivity in AppManager.getActivityStack()) {
                    if (stackActivity is MainActivity) {
                        mainActivity = stackActivity
                        break
                    }
                }
                mainActivity?.showSecondTab()
                mainActivity?.refreshSecondTab()
            }, 200)
        } catch (e: Exception) {

        }
    }

    /**
     * Fills the row from the first drainage bean only; an empty or missing list leaves the row's
     * views as they were.
     */
    private fun bindDownloadTask(holder: TaskViewHolder, bean: MyInfo.AutoListBean) {
        val dataListSize = bean.otherConfig?.list?.size ?:0
        if (dataListSize > 0) {
            val drainageBean = bean.otherConfig?.list?.get(0)
            holder.titleText.text = drainageBean?.title
            // Each bind of a status-3 row saves a DRAINAGE event whose JSON holds pkgName, seconds
            // and pkgKey.
            if (drainageBean?.status == 3) {
                val map = hashMapOf<String, String?>()
                map["pkgName"] = drainageBean.pkg
                map["seconds"] = drainageBean.seconds.toString()
                map["pkgKey"] = drainageBean.key
                EventReporter.getInstance().save("DRAINAGE", JsonUtils.toJson(map))
            }
            // Content text is shown only when non-empty, otherwise the view is collapsed.
            if (!TextUtils.isEmpty(drainageBean?.context)) {
                holder.contentText.text = drainageBean?.context
                holder.contentText.visibility = View.VISIBLE
            } else {
                holder.contentText.visibility = View.GONE
            }

            // An already downloaded APK with status 0 shows the install label; otherwise the
            // server button text is used, and an empty one hides the button.
            if (DownloadApkManager.getInstance().hasDownloadedApk(
                    drainageBean?.pkg ?: ""
                ) && drainageBean?.status == 0
            ) {
                holder.taskButton.visibility = View.VISIBLE
                holder.taskButton.text = "去安装"
            } else {
                if (TextUtils.isEmpty(drainageBean?.buttonText)) {
                    holder.taskButton.visibility = View.GONE
                } else {
                    holder.taskButton.visibility = View.VISIBLE
                    holder.taskButton.text = drainageBean?.buttonText
                }
            }
            holder.moneyText.text = drainageBean?.coinText
        }
    }

    /**
     * Does nothing when items is null; click listeners are reattached on every bind so they
     * capture this row's bean.
     */
    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        items?.let {
            holder.titleText.paint.setFakeBoldText(true)
            val bean = it[position]
            if (bean != null) {
                holder.taskButton.setOnClickListener {
                    onButtonClick(bean, it)
                }
                holder.rootLayout.setOnClickListener {
                    onItemViewClick(bean, it)
                }
                // Download rows take their texts from the drainage bean; every other task uses
                // baseConfig and always shows the content and button.
                if (bean.baseConfig.taskId == "TO_DOWNLOADS") {
                    bindDownloadTask(holder, bean)
                } else {
                    holder.titleText.text = bean.baseConfig.title
                    holder.contentText.text = bean.baseConfig.context
                    holder.contentText.visibility = View.VISIBLE
                    holder.taskButton.text = bean.baseConfig.buttonText
                    holder.taskButton.visibility = View.VISIBLE
                    holder.moneyText.text = bean.baseConfig.coinText
                    holder.couponsText.text = bean.baseConfig.diText
                }
                // A positive runingMax shows the progress bar and text, so max 5 with
                // runingComplete 2 draws the bar at two fifths; zero or less hides both.
                if (bean.baseConfig.runingMax > 0) {
                    holder.progressBar.visibility = View.VISIBLE
                    holder.progressBar.max = bean.baseConfig.runingMax
                    holder.progressBar.progress = bean.baseConfig.runingComplete
                    holder.progressText.visibility = View.VISIBLE
                    holder.progressText.text = bean.baseConfig.runingText
                } else {
                    holder.progressBar.visibility = View.GONE
                    holder.progressText.visibility = View.GONE
                }
            }
        }
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_fragment_adapter_task, parent, false)
        return TaskViewHolder(view)
    }

    fun setOnTaskActionListener(listener: OnTaskActionListener) {
        taskActionListener = listener
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger a refresh
     * for rows to change.
     */
    fun setItems(items: List<MyInfo.AutoListBean>?) {
        this.items = items
    }
}
