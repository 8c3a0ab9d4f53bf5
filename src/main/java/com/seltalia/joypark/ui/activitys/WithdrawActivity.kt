/*
 * Runs a withdrawal screen. On each resume it asks the presenter to load data, and showWithdraw
 * (the WithdrawView callback) receives a WithdrawBean. It fills in the coin and coupon counts,
 * picks a default option and binds the grid adapter. Tapping a cell calls selectItem through the
 * adapter's position listener, which marks one item and redraws the detail panel through
 * showItemDetails. The withdraw button checks the selected item's requirement, which is reading
 * progress for BAIDU_NEWS items and the coupon count otherwise; it either flashes a hint or passes
 * the item to the adapter's handleItemClick. withdrawBean and selectedIndex are shared by all of
 * these, and a unit id from the extras can auto-open one option once data arrives.
 */
package com.seltalia.joypark.ui.activitys

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.HalfAdManager
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.login.presenter.WithdrawPresenter
import com.seltalia.joypark.mvp.view.WithdrawView
import com.seltalia.joypark.mvp.model.WithdrawBean
import com.seltalia.joypark.mvp.model.WithdrawItemBean
import com.seltalia.joypark.adapter.WithdrawAdapter
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.ShinyBorderConstraintLayout
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.utils.DateUtils
import com.seltalia.joypark.utils.GridSpacingDecoration
import com.seltalia.joypark.utils.SpanUtils

class WithdrawActivity : BaseActivity(), WithdrawView, View.OnClickListener {

    /**
     * Created on first use, attached to this view in initData and detached in onDestroy.
     */
    private val withdrawPresenter by lazy { WithdrawPresenter() }
    private var adapter: WithdrawAdapter? = null
    private var withdrawBean: WithdrawBean? = null
    /**
     * Index into withdrawBean.list of the option shown in the detail panel. It is set by
     * showWithdraw and selectItem and read by both button handlers.
     */
    private var selectedIndex = 0
    /**
     * Stops the half-screen ad from being shown more than once for this activity instance.
     */
    private  var adShown = false

    /**
     * Unit id taken from the extras. A non-empty value makes showWithdraw auto-open the matching
     * option; it is then cleared so later loads return early instead of reopening it.
     */
    private var pendingUnitId: String = ""

    //显示载体广告
    private fun showCarrierAd() {
        // A false result from showHalfScreenAd returns before adShown is set, so the flag only
        // records an ad that was actually shown.
        if (adShown) return
        if (!HalfAdManager.lazyInstance.showHalfScreenAd(this)) return
            HalfAdManager.lazyInstance.showHalfScreenOnWithdraw(
                "CARRIER_WITH_CASH",
                null
            )
        adShown = true
    }

    /**
     * Sets the flag only on the item at position and clears it on every other item, so one option
     * stays marked. For example, position 2 in a list of four leaves the flags false, false, true,
     * false.
     */
    private fun selectItem(position: Int) {
        selectedIndex = position
        withdrawBean?.list!!.forEachIndexed{index, item->
            item.selectedItem = selectedIndex == index
        }
        withdrawBean?.let {
            it.list?.get(selectedIndex)?.selectedItem = true
            val data = it.list?.get(selectedIndex)
            showItemDetails(data!!)
        }
        // Hands the bean back to the adapter so it reads the updated flags. A full redraw is
        // needed because the old selection may be in any cell.
        adapter?.withdrawBean = withdrawBean
        adapter?.notifyDataSetChanged()
    }

    /**
     * Frequency is checked before coins, so an item with frequency 0 shows the come-back-tomorrow
     * label even when coins are enough. With 500 coins, 800 needed and frequency 2, the button is
     * disabled and shows the not-enough-coins label.
     */
    private fun showItemDetails(item: WithdrawItemBean) {
        findViewById<TextView>(R.id.tv_withdraw).isEnabled = withdrawBean!!.coin >= item.coin && item.frequency > 0
        if (item.frequency <= 0) {
            findViewById<TextView>(R.id.tv_withdraw).text = "明日再来"
        } else {
            if (withdrawBean!!.coin < item.coin) {
                findViewById<TextView>(R.id.tv_withdraw).text = "金币不足"
            } else {
                findViewById<TextView>(R.id.tv_withdraw).text = "确认提现"
            }
        }


        // The needed-coin amount is appended in bold, in color_FF5A54, after the label.
        val tvMoneyValue = findViewById<TextView>(R.id.tv_need_coin)

        val spanUtils = SpanUtils()
        spanUtils.append("所需金币：").append(item.coin.toString()).setBold().setForegroundColor(ContextCompat.getColor(this, R.color.color_FF5A54))
        tvMoneyValue.text = spanUtils.create()

        // The requirement panel sbcl is hidden only for items that need no coupons and are not
        // BAIDU_NEWS. BAIDU_NEWS items always show it.
        if (item.di == 0 && item.carrierType != "BAIDU_NEWS"){
            findViewById<ShinyBorderConstraintLayout>(R.id.sbcl).visibility = View.GONE
        }else{
            findViewById<ShinyBorderConstraintLayout>(R.id.sbcl).visibility = View.VISIBLE

            // BAIDU_NEWS items track reading: max is the target and complete is the amount done,
            // and both must be non-null here. For example, complete 3 and max 10 give a 3/10
            // counter.
            if(item.carrierType == "BAIDU_NEWS"){
                findViewById<TextView>(R.id.tv_info).text = "阅读" + DateUtils.formatMinutes(
                    item.max!!) + "分钟资讯即可提现" + item.cash.toString() + "元"
                findViewById<ProgressBar>(R.id.pb_withdraw).max = item.max!!
                findViewById<ProgressBar>(R.id.pb_withdraw).progress = item.complete!!
                findViewById<TextView>(R.id.tv_count).text = item.complete.toString() + "/" + item.max.toString()
                findViewById<TextView>(R.id.tv_go_coupons).text = "去完成"
            }else{
                // Compares the user's coupons with the item's. Owning 2 when 5 are needed appends
                // that 3 more are missing.
                if (withdrawBean!!.di >= item.di){
                    findViewById<TextView>(R.id.tv_info).text = item.cash.toString() + "元提现需消耗" + item.di + "张提现券"
                }else{
                    findViewById<TextView>(R.id.tv_info).text = item.cash.toString() + "元提现需消耗" + item.di + "张提现券，还差" + (item.di - withdrawBean!!.di) + "张提现券即可提现"
                }
                // ProgressBar clamps progress to max, so owning 7 of 5 coupons fills the bar while
                // tv_count still reads 7/5.
                findViewById<ProgressBar>(R.id.pb_withdraw).max = item.di
                findViewById<ProgressBar>(R.id.pb_withdraw).progress = withdrawBean!!.di
                findViewById<TextView>(R.id.tv_count).text = withdrawBean!!.di.toString() + "/" + item.di.toString()
                // While coupons are short the claim button is red with white text. Once the count
                // is met it turns gray with the reached label.
                if(withdrawBean!!.di < item.di){
                    findViewById<TextView>(R.id.tv_go_coupons).background = ContextCompat.getDrawable(this, R.drawable.shape_red)
                    findViewById<TextView>(R.id.tv_go_coupons).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.tv_go_coupons).text = "领提现券"
                }else{
                    findViewById<TextView>(R.id.tv_go_coupons).background = ContextCompat.getDrawable(this, R.drawable.shape_gury)
                    findViewById<TextView>(R.id.tv_go_coupons).setTextColor(Color.GRAY)
                    findViewById<TextView>(R.id.tv_go_coupons).text = "已达标"
                }
            }
        }
    }

    /**
     * Builds the adapter only once and later just swaps in the new bean, so repeated onResume
     * loads keep the same adapter and selection listener.
     */
    private fun setupAdapter(
        withdrawBean: WithdrawBean
    ) {
        if (adapter == null) {
            adapter = WithdrawAdapter(this, withdrawBean, object :
                WithdrawAdapter.OnItemSelectedListener {
                // Collects the extras for AwardActivity from the tapped item. A null item or
                // missing fields fall back to null, 0 or 0.0. addCoin comes from the activity's
                // current bean, not from the setupAdapter parameter.
                override fun onItemSelected(item: WithdrawItemBean?) {
                    val bundle = Bundle()
                    bundle.putString("mUnitId", item?.unitId)
                    bundle.putInt("addCoin", this@WithdrawActivity.withdrawBean?.addCoin ?: 0)
                    bundle.putDouble("mCash", item?.cash ?: 0.0)
                    bundle.putString("main_extra_id", item?.carrierType)
                    bundle.putString("main_carrier_type", "WITHDRAWAL_WELFARE_SUCCEED")
                    // The CARRIER_WITH_CASH tag is reported before AwardActivity opens.
                    ExpressAdManager.report("CARRIER_WITH_CASH")
                    openActivity(AwardActivity::class.java, bundle)
                }
            })
        } else {
            adapter?.withdrawBean = withdrawBean
        }
        // The RecyclerView adapter is assigned again on every call, including reuse.
        findViewById<RecyclerView>(R.id.recy_view).adapter = adapter
        adapter?.setOnItemListener(object : WithdrawAdapter.OnPositionClickListener {
            override fun onPositionClick(position: Int) {
                selectItem(position)
            }
        })
    }

    /**
     * The hint is made visible first, and the color flash starts 200 ms later from the view's
     * message queue.
     */
    private fun showHintText() {
        findViewById<TextView>(R.id.hint_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.hint_text).postDelayed({
            startHintAnimation()
        }, 200)
    }

    /**
     * Starts the shining border on sbcl and flashes hint_text between white and color_FF5A54. Each
     * pass takes 300 ms, and repeatCount 6 with REVERSE gives 7 passes, about 2.1 s.
     */
    private fun startHintAnimation() {
        findViewById<ShinyBorderConstraintLayout>(R.id.sbcl)!!.startShinyBorder()
        var animator = ObjectAnimator.ofInt(
            findViewById<TextView>(R.id.hint_text),
            "textColor",
            Color.WHITE,
            ContextCompat.getColor(this, R.color.color_FF5A54)
        )
        animator.duration = 300L
        // Without ArgbEvaluator, ofInt would treat the packed color ints as plain numbers and
        // blend them into wrong in-between colors.
        animator.setEvaluator(ArgbEvaluator())
        animator.repeatCount = 6
        animator.repeatMode = ValueAnimator.REVERSE
        animator.start()
        // The listener is added after start(), but onAnimationEnd still fires when the run
        // finishes and hides the hint again.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<TextView>(R.id.hint_text).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    //选中并打开与传入的unitId对应的提现选项
    private fun selectPendingItem(data: WithdrawBean){
        // Every item whose unitId matches is passed to handleItemClick. Clearing pendingUnitId
        // makes later showWithdraw calls return before scheduling this again.
        data.list?.forEach { item ->
            if (TextUtils.equals(pendingUnitId, item?.unitId)) {
                adapter?.handleItemClick(item)
                pendingUnitId = ""
            }
        }
    }

    /**
     * Attaches the presenter and sets up the header title, the record link and the back arrow. It
     * also wires the clicks and the grid. No data is requested here; loading happens in onResume.
     */
    override fun initData() {

        withdrawPresenter.attachView(this)

        findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = "提现"

        findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).setTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.black
            )
        )

        findViewById<TextView>(R.id.tv_right_subtitle).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_right_subtitle).text = "提现记录"

        findViewById<TextView>(R.id.tv_right_subtitle).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_right_subtitle).setTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.gray
            )
        )

        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        findViewById<ImageView>(R.id.iv_left_icon).setPadding(BubbleUtils.dp2px(10), BubbleUtils.dp2px(10), BubbleUtils.dp2px(10),BubbleUtils.dp2px(10))

        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_go_coupons).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_withdraw).setOnClickListener(this)

        // Three columns, matching the column count passed to GridSpacingDecoration with 12f
        // spacing.
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.setAutoMeasureEnabled(true)
        findViewById<RecyclerView>(R.id.recy_view).layoutManager = gridLayoutManager

        findViewById<RecyclerView>(R.id.recy_view).addItemDecoration(
            GridSpacingDecoration(
                3,
                12.0f,
                12.0f
            )
        )

        // Repeat calls are guarded by adShown.
        showCarrierAd()
    }

    /**
     * Runs on every load, so the views and the default selection are refreshed after each
     * onResume.
     */
    override fun showWithdraw(data: WithdrawBean) {
        withdrawBean = data
        findViewById<TextView>(R.id.tv_gold).text = data.coin.toString()
        findViewById<TextView>(R.id.tv_coupons).text = data.di.toString()
        findViewById<TextView>(R.id.ruleText).text = data.ruleText
        findViewById<TextView>(R.id.tv_withdrawal_reminder).text = "今天剩余提现" + data.surplus + "次"

        // 默认选中第一个还有剩余次数的选项
        for (index in 0 until withdrawBean?.list?.size!!) {
            // Items with no remaining frequency are skipped, and the first one with frequency
            // above 0 is selected. Frequencies 0, 0, 3, 1 select index 2.
            val item = withdrawBean?.list?.get(index)!!
            if(item.frequency <= 0){
                continue
            }else{
                selectedIndex = index
                withdrawBean?.list?.get(index)!!.selectedItem = true
                showItemDetails(withdrawBean?.list!!.get(index))
                break
            }
        }
        // 都没有剩余次数时也显示当前选项，按钮随之为“明日再来”且不可点
        if (withdrawBean?.list?.none { it.frequency > 0 } == true) {
            // selectedIndex keeps its earlier value here (0 on a first load). getOrNull avoids
            // indexing past the end of an empty or shorter list.
            withdrawBean?.list?.getOrNull(selectedIndex)?.let { showItemDetails(it) }
        }
        // The adapter is bound after the selection, so its first draw sees the flagged item.
        setupAdapter(data)


        //根据传入的unitId直接打开对应提现
        if (TextUtils.isEmpty(pendingUnitId))return
        // The auto-open waits 500 ms on the main looper, after setupAdapter has bound the list.
        Handler(Looper.getMainLooper()).postDelayed({
            selectPendingItem(data)
        }, 500)

    }

    /**
     * Hides the loading state on every exit that goes through finish, including the back arrow.
     */
    override fun finish() {
        super.finish()
        hideLoading()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> {
                finish()
            }

            // The selected item's requirement is checked before it reaches the adapter. BAIDU_NEWS
            // needs complete >= max. Items with di 0 skip the coupon check, and the others need
            // the user's di to be at least item.di. Coins and frequency are not checked here; a
            // disabled button receives no clicks.
            R.id.tv_withdraw -> {

                withdrawBean?.let {
                    val item = it.list?.get(selectedIndex)!!
                    if (item.carrierType != null && item.carrierType == "BAIDU_NEWS") {
                        if (item.complete!! < item.max!!) {
                            showHintText()
                            return
                        }
                    } else {
                        if (item.di != 0) {
                            if (item.di > withdrawBean!!.di) {
                                showHintText()
                                return
                            }
                        }
                    }
                    adapter?.handleItemClick(it.list?.get(selectedIndex))
                }
            }

            R.id.tv_right_subtitle -> {
                openActivity(DrawcashRecordActivity::class.java)
            }

            // Opens MainActivity with a type extra chosen from the selected item: FRAGMENT_TAG_ONE
            // for BAIDU_NEWS and FRAGMENT_TAG_FOUR otherwise.
            R.id.tv_go_coupons -> {
                withdrawBean?.let {
                    val intent = Intent(this, MainActivity::class.java)
                    if (it.list!![selectedIndex].carrierType != null && it.list!![selectedIndex].carrierType == "BAIDU_NEWS") {
                        intent.putExtra("type", "FRAGMENT_TAG_ONE")
                    } else {
                        intent.putExtra("type", "FRAGMENT_TAG_FOUR")
                    }
                    startActivity(intent)
                }
            }

        }
    }

    /**
     * Closes the half-screen ad and detaches the presenter that initData attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        withdrawBean = null
        HalfAdManager.lazyInstance.closeHalfScreenAd()
        withdrawPresenter.detachView()
    }

    /**
     * Reloads on every resume, so coming back from AwardActivity or MainActivity refreshes the
     * counts and the selection.
     */
    override fun onResume() {
        super.onResume()
        withdrawPresenter.loadWithdraw()
    }

    override fun getLayoutId(): Int = R.layout.activity_withdraw

    override fun isTitleBarShown(): Boolean = false

    /**
     * A missing WITHDRAW_UNIT_ID gives an empty pendingUnitId, which means no option is
     * auto-opened.
     */
    override fun readBundleExtras(savedInstanceState:Bundle?){
        super.readBundleExtras(savedInstanceState)
        savedInstanceState?.run {
            pendingUnitId  = getString("WITHDRAW_UNIT_ID", "")
        }
    }
}
