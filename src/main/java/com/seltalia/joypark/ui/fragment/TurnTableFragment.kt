/*
 * Runs a lucky-wheel screen: it loads the wheel state from a presenter, shows the remaining spins,
 * a bottom task grid, a progress bar and a countdown to the next round, and spins the wheel to the
 * sector the presenter returns. A spin always goes through `turnTablePresenter.clickTurn()`, which
 * answers in `showClickTurn`. When the wheel stops, the reward page opens and
 * `AppConfig.needShowAdOnResume` is set. On return, `onResume` reloads the data and shows an ad.
 * Once that ad closes, and if the switch is on and spins remain, it starts another spin.
 * `canRotate` is the shared flag that keeps a second spin request from starting while one is
 * pending or turning.
 */
package com.seltalia.joypark.ui.fragment

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.github.iielse.switchbutton.SwitchView
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.login.presenter.TaskPresenter
import com.seltalia.joypark.mvp.view.TurnView
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.ClickTurnBean
import com.seltalia.joypark.mvp.model.TurnBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import com.seltalia.joypark.ui.activitys.RedboxEraseActivity
import com.seltalia.joypark.ui.activitys.TaskCpdActivity
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import com.seltalia.joypark.ui.widgets.DialogListener
import com.seltalia.joypark.ui.widgets.DialogUtils
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.ui.widgets.wheelsruf.listener.RotateListener
import com.seltalia.joypark.ui.widgets.wheelsruf.view.WheelSurfView
import com.seltalia.joypark.utils.DateUtils
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.joypark.utils.ScrollHeadHelper
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.joypark.adapter.TurnGridAdapter
import com.seltalia.tanzhi.AdCallback
import kotlinx.android.synthetic.main.fragment_main_turntable.*
import lib.common.app.utils.click.FastClickUtils

/**
 * Also listens for taps on the bottom grid, whose positions index into `turnBean.bottoms`.
 */
class TurnTableFragment() : BaseFragment(), TurnView,
    AdapterView.OnItemClickListener {
    /**
     * At most one timer is kept: `showTurn` cancels the old one before making a new one, and
     * `onPause` cancels it and sets it to null.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the last draw result. Its `turntableKey` goes to the reward page, and an empty string
     * is sent when it is null.
     */
    private var clickTurnBean: ClickTurnBean? = null
    /**
     * Null until the first `showTurn`. The surplus checks and the grid taps read it, so before
     * then they do nothing or throw.
     */
    private var turnBean: TurnBean? = null
    /**
     * Internal so that the nested `TurnDialogListener` can start a spin through it.
     */
    internal val turnTablePresenter by lazy {
        TaskPresenter()
    }
    private val userManager by lazy {
        UserManager.getInstance()
    }
    //转盘倒计时 每秒刷新
    private val tickInterval = 1000L
    /**
     * The odd and even colours alternate around the eight sectors; the `Last` variants fill the
     * parallel `lastColors` list.
     */
    private val oddColor = "#FE687A"
    private val evenColor = "#ffb161"
    private val oddLastColor = "#FF86A3"
    private val evenLastColor = "#ffe0ae"
    //转盘显示描述
    private var descriptions: MutableList<String> = ArrayList()
    // 转盘颜色
    private var colors: MutableList<Int> = ArrayList()
    private var lastColors: MutableList<Int> = ArrayList()
    private var icons: MutableList<Bitmap> = ArrayList()
    /**
     * Set to false just before each `clickTurn()` request, and set back to true when the wheel
     * stops or the draw comes back null. While it is false, taps on the wheel are ignored.
     */
    private var canRotate = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_turntable
    }

    /**
     * The text and button depend on `isCanToCard`. The dialog's left button either opens the erase
     * page or starts a spin (see `TurnDialogListener`).
     */
    private fun showDrawCashDialog() {
        val canDrawCash = turnBean?.progressBar?.isCanToCard ?: false
        var content = "连续7天每天抽奖" + turnBean?.progressBar?.todayNeedVedio + "次即得新人红包"
        var btnMessage = "去参加"
        if (canDrawCash) {
            content = "恭喜您活动300元奖券抽奖提现资格"
            btnMessage = "试试手气"
        }
        ExpressAdManager.loadExpressAd("CHALLENGE_TURN")
        DialogUtils.showDialog(
            requireActivity(),
            "提示",
            content,
            btnMessage,
            TurnDialogListener(canDrawCash, this)
        )

    }


    /**
     * Must run after the layout exists, because it touches the synthetic views. It builds the
     * wheel through `initWheel`.
     */
    private fun initView() {
        tv_title.text = "幸运大转盘"
        tv_title.setTextColor(Color.WHITE)
        v_line.visibility = View.GONE
        item_header_turn.visibility = View.GONE
        item_header_turn.setBackgroundColor(ContextCompat.getColor(this.requireContext(),R.color.TURN))
        iv_back.setOnClickListener {
            requireActivity().onBackPressed()
        }
        ScrollHeadHelper.bindHeadBg(scrollviewturn, item_header_turn)
        ExpressAdManager.loadExpressAd("CHALLENGE_TURN")
        gvTurnTable.onItemClickListener = this
        tvTurntableDrawcash.setOnClickListener {
            showDrawCashDialog()
        }
        initWheel()
        //动态设置打开还是关闭
        switchButton?.setOpened(TrayPreferenceManager.getTrayStorage()
            .getBoolean("TURNTABLE_SWITCH_BUTTON", false))
        // The stored switch value is what `onAdClosed` in `onResume` reads to decide on an
        // automatic spin; the view state here only mirrors it.
        switchButton.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {

            override fun toggleToOn(view: SwitchView) {
                TrayPreferenceManager.getTrayStorage()
                    .putBoolean("TURNTABLE_SWITCH_BUTTON", true)
                switchButton?.setOpened(true)
            }

            override fun toggleToOff(view: SwitchView) {
                TrayPreferenceManager.getTrayStorage()
                    .putBoolean("TURNTABLE_SWITCH_BUTTON", false)
                switchButton?.setOpened(false)
            }
        })
    }


    /**
     * The two checks are independent. A key of "1" opens the task page, and a non-empty reward
     * title at the same position also calls `transferToOther`, so one tap can do both.
     */
    private fun handleBottomClick(toOtherKey: String, position: Int) {
        if (toOtherKey == "1") {
            //转盘去完成任务
            openActivity(TaskCpdActivity::class.java)
        }
        if (turnBean != null && !TextUtils.isEmpty(turnBean?.bottoms?.get(position)?.rewardTitle)) {
            turnTablePresenter.transferToOther(toOtherKey)
        }
    }

    /**
     * The ad is preloaded here so it is ready when `onResume` shows it after the reward page
     * closes.
     */
    private fun openRedAwardPage() {
        AdManager2.getInstance().preloadAd(requireActivity(), "CHALLENGE_TURN")
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", -1)
        bundle.putString("main_carrier_type", "CHALLENGE_TURN")
        bundle.putString("main_extra_id", clickTurnBean?.turntableKey ?: "")
        // Back from the reward, onResume shows an ad and, with the switch on, spins again.
        AppConfig.needShowAdOnResume = true
        openActivity(RedAwardActivity::class.java, bundle)
    }


    /**
     * The drawcash row and the progress container are always shown or hidden together, based on
     * `isShowBar`.
     */
    private fun updateProgressBar() {
        if ((turnBean?.progressBar != null) && turnBean!!.progressBar.isShowBar) {
            LinearLayout.VISIBLE.also {
                llTurntableDrawcash.visibility = it
                progressContainer.visibility = it
            }
            val todayCompleteVedio = turnBean!!.progressBar.todayCompleteVedio
            val todayNeedVedio = turnBean!!.progressBar.todayNeedVedio
            val completeDay = turnBean!!.progressBar.completeDay
            // Once today's target is met, the bar is drawn with 0 done. For example, with a need
            // of 3 and 3 complete, it passes (0, 3, completeDay) instead of (3, 3, completeDay).
            if (turnBean!!.progressBar.isTodayIsComplete) {
                progressBar.setTurnProgress(
                    0,
                    todayNeedVedio,
                    completeDay
                )
            } else {
                progressBar.setTurnProgress(
                    todayCompleteVedio,
                    todayNeedVedio,
                    completeDay
                )
            }
        } else {
            LinearLayout.GONE.also {
                llTurntableDrawcash.visibility = it
                progressContainer.visibility = it
            }
        }
    }

    /**
     * Builds eight sectors whose colour, last-colour and icon lists are index-aligned with each
     * other and with `setmTypeNum(8)`.
     */
    private fun initWheel() {
        // Even indices 0, 2, 4 and 6 get the money icon and even colours; odd indices 1, 3, 5 and
        // 7 get the gold icon and odd colours.
        for (i in 0..7) {
            if (i % 2 != 0) {
                val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_turn_gold)
                icons.add(icon)
                colors.add(Color.parseColor(oddColor))
                lastColors.add(Color.parseColor(oddLastColor))
            } else {
                colors.add(Color.parseColor(evenColor))
                lastColors.add(Color.parseColor(evenLastColor))
                val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_turn_money)
                icons.add(icon)
            }
            // Empty descriptions, so no sector text is drawn.
            descriptions.add("")
        }
        // The cast assumes `rotateBitmaps` returns an `ArrayList`; if it returns any other list
        // type, this throws at startup.
        icons = WheelSurfView.rotateBitmaps(icons) as ArrayList<Bitmap>
        val config =
            WheelSurfView.Builder()
                .setmColors(colors.toTypedArray())
                .setmLastColors(lastColors.toTypedArray())
                .setmDeses(descriptions.toTypedArray())
                .setmIcons(icons)
                .setmType(1)
                .setmMinTimes(5)
                .setmTypeNum(8)
                .setmTextColor(Color.WHITE).build()
        turnTableView.setConfig(config)
        turnTableView.setRotateListener(object : RotateListener {
            // When `surplus` is exactly 0, only a toast is shown and no request is sent. Otherwise
            // a request goes out only if no other spin is pending.
            override fun rotateBefore(goImg: ImageView) {
                if (turnBean?.surplus == 0) {
                    showToast("抽奖次数已用完")
                    return
                }
                if (canRotate) {
                    canRotate = false
                    turnTablePresenter.clickTurn()
                }
            }

            override fun rotating(valueAnimator: ValueAnimator) {}

            // Skipped when the fragment has lost its activity. In that case `canRotate` stays
            // false until `showClickTurn` receives a null bean.
            override fun rotateEnd(index: Int, description: String) {
                val activity = activity
                if (activity == null || activity.isFinishing) {
                    return
                }
                if (isDetached) {
                    return
                }
                canRotate = true
                openRedAwardPage()
            }
        })
        // Tapping the wheel view itself sends a spin request without the surplus check done in
        // `rotateBefore`.
        turnTableView.setOnClickListener(View.OnClickListener {
            if (canRotate) {
                canRotate = false
                turnTablePresenter.clickTurn()
            }
        })
    }


    /**
     * Called by the presenter after `loadTurntable`. It chains on to `loadTaskMessages`, whose
     * result arrives in `showUserTask`.
     */
    override fun showTurn(data: TurnBean) {
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        this.turnBean = data
        turnTablePresenter.loadTaskMessages()
        // `surplus` fills both the plain counter and the larger styled line in `tvTurnTimes`.
        tvTurntableTimes.text = "剩余次数${data.surplus}次"
        tvHintTurnTable.text = data.titleMsg
        val spanUtils = SpanUtils()
        spanUtils.append("本轮抽奖将剩余")
            .setForegroundColor(ContextCompat.getColor(activity ,R.color.white))
            .append(data.surplus.toString())
            .setFontSize(BubbleUtils.dp2px(28))
            .setForegroundColor(ContextCompat.getColor(activity ,R.color.color_FFD9A5))
            .append("次机会")
            .setForegroundColor(ContextCompat.getColor(activity, R.color.white))
        tvTurnTimes.text = spanUtils.create()
        gvTurnTable.adapter = TurnGridAdapter(activity, data.bottoms)
        updateProgressBar()
        //倒计时
        if (data.nextTime > 0) {
            // Cancelling first keeps a reload from leaving two timers writing to `tvNextTime`.
            if (countDownTimer != null) {
                countDownTimer?.cancel()
            }
            countDownTimer = null
            LogUtils.debug("CountDownTimer", "创建")
            // `nextTime` is taken as seconds. For example, 90 gives a 90000 ms timer that ticks
            // every 1000 ms.
            countDownTimer = object : CountDownTimer(data.nextTime * tickInterval,
                tickInterval) {
                // The ticks only update the label; `onFinish` does nothing, so the next round is
                // picked up on the next reload.
                override fun onTick(millisUntilFinished: Long) {
                    val activity = activity
                    if (activity == null || activity.isFinishing) {
                        return
                    }
                    tvNextTime?.text = "距离下轮抽奖开始：${
                        DateUtils.formatCountdown(
                            millisUntilFinished.toInt()
                        )
                    }"
                }

                override fun onFinish() {}
            }
            countDownTimer?.start()
        }
    }

    /**
     * The wheel turns to the prize the server drew; its key goes on to the reward screen.
     */
    override fun showClickTurn(bean: ClickTurnBean?) {
        clickTurnBean = bean
        // A null result means no spin happens, so the guard is released here; otherwise it stays
        // false until `rotateEnd`.
        if (bean == null) canRotate = true else turnTableView.startRotate(bean.index)
    }

    /**
     * 取消倒计时
     */
    fun cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
        countDownTimer = null
    }

    /**
     * Only stores ad and scene settings for other components to read; nothing on this screen
     * changes.
     */
    override fun showUserTask(data: UserTaskMsgBean) {
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        // The stored surplus is updated only when both the rules and the `GROMORE_VEDIO` entry are
        // present; otherwise the old value stays.
        if (data.vedioRules != null && null != data.vedioRules.GROMORE_VEDIO) {
            AppConfig.gromoreVideoSurplus = data.vedioRules.GROMORE_VEDIO.surplus
        }
        AdConfigManager.setVideoRateInVideoAndFull(data.vedioRateInVedioAndFull)
        AdConfigManager.setCashOutInsertRate(data.cashOutInsertScreenRate)
        AdConfigManager.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)
        AdConfigManager.saveGromoreFlags(data.gromoreFlagBean)
        //自定义场景配置
        TrayPreferenceManager.getTrayStorage().putBoolean("SCENE_FLAG", data.isSceneFlag)
        TrayPreferenceManager.getTrayStorage().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)
        TrayPreferenceManager.getTrayStorage().putInt("SPLASH_HAIR_MIN", data.showClickSeconds)
    }

    /**
     * The presenter must be attached before `initView` wires listeners that can call it.
     */
    override fun initData() {
        turnTablePresenter.attachView(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared before the presenter detaches, so a wheel that is still turning
        // cannot reach `rotateEnd` and open the reward page.
        turnTableView?.setRotateListener(null)
        turnTablePresenter.detachView()
    }

    /**
     * Hiding or showing inside a container runs the same pause and resume logic: the timer stops,
     * and showing again reloads the data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * Assumes `position` lies within `bottoms`, which holds when the grid adapter was built from
     * the same list in `showTurn`.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        turnBean?.let {
            handleBottomClick(it.bottoms[position].toOtherKey, position)
        }
    }


    override fun onPause() {
        super.onPause()
        // `cancelCountDown` cancels again and also clears the reference, so the next `showTurn`
        // creates a fresh timer.
        countDownTimer?.run { cancel() }
        cancelCountDown()

    }

    override fun onResume() {
        super.onResume()
        // Skips the reload when resumes come in rapid succession, for example a hide/show pair
        // right after a return.
        if(FastClickUtils.isFastClick(turnTableView?.id)){
            return
        }
        // Without a user id, the device login runs instead and no wheel data is loaded.
        if (!TextUtils.isEmpty(userManager.userId)) {
            turnTablePresenter.loadTurntable()
            DownloadApkManager.getInstance().resumeInstall()
            // The flag is cleared before the ad is shown, so the ad appears once per reward visit
            // even if resume fires again.
            if (AppConfig.needShowAdOnResume) {
                AppConfig.needShowAdOnResume = false
                AdManager2.getInstance().showAd(activity, "CHALLENGE_TURN", object : AdCallback{
                    override fun onAdClosed() {
                        try {
                            // A null `turnBean` throws on `!!` and is caught below, so in that
                            // case no automatic spin starts.
                            if (turnBean?.surplus!! <= 0) {
                                return
                            }
                            // This spin bypasses the `canRotate` check and forces it to false;
                            // `rotateEnd` or a null draw result sets it back.
                            if (TrayPreferenceManager.getTrayStorage()
                                    .getBoolean("TURNTABLE_SWITCH_BUTTON", false)
                            ) {
                                canRotate = false
                                turnTablePresenter.clickTurn()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onAdShown() {

                    }

                    override fun onAdFailed() {

                    }
                })

            }
        } else {
            turnTablePresenter.loginByDevice()
        }
    }

    /**
     * A nested class, not an inner one, so it gets the fragment passed in and reaches its members
     * through that reference.
     */
    class TurnDialogListener(private val canToCard: Boolean, private val fragment: TurnTableFragment) : DialogListener() {
        override fun onClick(dialog: Dialog?, view: View) {
            dialog?.dismiss()
            // The dialog is dismissed on any click, but only the left button triggers an action.
            when (view.id) {
                R.id.dialog_btn_left -> {
                    if (canToCard) {
                        fragment.openActivity(RedboxEraseActivity::class.java)
                    }else{
                        fragment.canRotate = false
                        fragment.turnTablePresenter.clickTurn()
                    }

                }
                else -> {
                }
            }
        }
    }
}
