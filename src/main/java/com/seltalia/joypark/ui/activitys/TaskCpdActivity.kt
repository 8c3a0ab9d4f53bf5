/*
 * Hosts the download-trial task screen: a tab strip over a ViewPager holding one or two fragments,
 * depending on AppConfig.showHistoryTab. The system back key and the title-bar back icon both open
 * one confirmation dialog. Only that dialog's right button finishes the activity, and finish hides
 * any loading indicator first. Other code can call switchToHistoryTab to jump to the second page.
 */
package com.seltalia.joypark.ui.activitys

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.seltalia.joypark.R
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.adapter.TaskPagerAdapter
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.fragment.TaskCpdFragment
import com.seltalia.joypark.ui.fragment.TaskCpdHistoryFragment
import com.seltalia.joypark.ui.widgets.CustomDialogAsApple
import com.seltalia.joypark.ui.widgets.DialogListener
import kotlinx.android.synthetic.main.activity_task_cpd.*

class TaskCpdActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_task_cpd
    }

    override fun isTitleBarShown(): Boolean {
        return false
    }

    override fun initData() {
        tv_title.text = "下载试玩任务"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        setupViewPager()
        initListener()
    }

    private fun setupViewPager() {
        val titles = ArrayList<String>()
        val fragments = ArrayList<Fragment>()

        titles.add("每日精选")
        fragments.add(TaskCpdFragment())

        // With the flag off there is only one page, so the tab strip is hidden; with it on, both
        // titles and fragments are added in matching order.
        if (AppConfig.showHistoryTab) {
            titles.add("获取更多金币")
            fragments.add(TaskCpdHistoryFragment())
            xtTaskCpd.visibility = View.VISIBLE
        } else {
            xtTaskCpd.visibility = View.GONE
        }

        xtTaskCpd.overScrollMode = View.OVER_SCROLL_NEVER
        vpTaskCpd.adapter = TaskPagerAdapter(supportFragmentManager, fragments, titles)
        // The displayed tab count follows the list size, which is 1 or 2 here.
        xtTaskCpd.setxTabDisplayNum(titles.size)
        xtTaskCpd.setupWithViewPager(vpTaskCpd)
    }

    private fun initListener() {
        iv_left_icon.setOnClickListener(this)
    }

    // Routes every close through hideLoading, including the one made from the dialog.
    override fun finish() {
        hideLoading()
        super.finish()
    }

    // Does not call super, so back never closes the screen directly; leaving takes the dialog's
    // confirmation.
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> showExitDialog()
        }
    }

    private fun showExitDialog() {
        val dialog = CustomDialogAsApple(this, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                // The dialog is dismissed on any button, and only dialog_btn_right goes on to
                // finish.
                dialog?.dismiss()
                when (v?.id) {
                    R.id.dialog_btn_right -> finish()
                }
            }
        })
        dialog.setTitle("提示")
        dialog.setContent("退出当前页面将会重置当前任务状态")
        dialog.setLeft("取消")
        dialog.setRight("确定")
        dialog.show()
    }

    fun switchToHistoryTab() {
        // Index 1 is the second page, the TaskCpdHistoryFragment that is added when
        // AppConfig.showHistoryTab is true.
        vpTaskCpd.setCurrentItem(1, true)
    }
}
