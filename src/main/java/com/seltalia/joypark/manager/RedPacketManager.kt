/*
 * Places reward overlays on top of a screen: a bottom task bar, two floating countdown bubbles and
 * a red-box timer widget. Each is inflated from a layout and added either to the first child of an
 * activity's content view or to a fragment's root view. Show methods reuse an overlay already
 * found by its id, or inflate and attach a new one, and the remove methods look up the same id and
 * detach that view. One instance serves every screen, so the animator, timer, YoYo and handler
 * fields are shared: a later call replaces an earlier call's handles, and a release clears them
 * for all screens. Lifecycle observers added by the show methods stop, pause or restart the timers
 * and animations as the host screen stops and resumes.
 */
package com.seltalia.joypark.manager

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bytedance.msdk.adapter.util.UIUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.widgets.CountDownVideoView
import com.seltalia.joypark.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.joypark.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.joypark.utils.DateUtils
import com.seltalia.joypark.utils.SpanUtils
import kotlin.random.Random

/**
 * Holds no view references in fields, only animators, timers, animation handles and one observer.
 * The views themselves are found again by id on each call.
 */
class RedPacketManager {
    companion object {
        /**
         * The instance is built on the first getInstance call, and the synchronized lazy lets
         * concurrent first calls create only one.
         */
        private val instance: Lazy<RedPacketManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RedPacketManager() }
        fun getInstance(): RedPacketManager {
            return instance.value
        }
    }

    // 保存动画引用
    private var bubble1Animator: ObjectAnimator? = null
    /**
     * The float animator of bubble 2. It is kept so a click, a pause or a new showBubbles call can
     * cancel the endless animation.
     */
    private var bubble2Animator: ObjectAnimator? = null

    /**
     * The bubble 1 countdown. A start replaces it, and stopBubble1Countdown stops it and sets it
     * to null.
     */
    private var bubble1Timer: CountDownTimerSupport? = null
    private var bubble2Timer: CountDownTimerSupport? = null

    // 保存YoYo动画引用，统一释放
    private var pulseAnimation: YoYo.YoYoString? = null
    /**
     * The coin slide-out handle, which is set only by the delayed post in scheduleSlideOut.
     */
    private var slideOutAnimation: YoYo.YoYoString? = null
    /**
     * Every delayed post of scheduleSlideOut and schedulePulse goes through this handler, so
     * removeCallbacksAndMessages(null) in releaseYoYoAnimations drops all of them at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only showRedBoxInActivity's observer is kept here. The observers added by showBubbles and
     * showRedBox are not stored and stay registered.
     */
    private var redBoxObserver: LifecycleEventObserver? = null

    /**
     * 启动气泡浮动动画：每当显示气泡时调用
     */
    private fun startBubbleFloat(bubble1View: View, bubble2View: View) {
        // Different periods keep the two bubbles out of step with each other. The floats of the
        // bubbles shown before are stopped first.
        bubble1Animator?.cancel()
        bubble2Animator?.cancel()
        bubble1Animator = createFloatAnimator(bubble1View, 18.7f, 2400)
        bubble2Animator = createFloatAnimator(bubble2View, 17f, 2200)
    }

    /**
     * 延迟播放金币上滑消失动画
     */
    private fun scheduleSlideOut(coinView: View) {
        // The handle is stored only when the post runs 200 ms later. A release before then drops
        // the post from this manager's handler.
        mainHandler.postDelayed({
            slideOutAnimation = YoYo.with(Techniques.SlideOutUp)
                .duration(1500)
                .playOn(coinView)
        }, 200)
    }

    /**
     * 初始化脉冲动画
     */
    private fun schedulePulse(target: View) {
        // The same 200 ms gap applies here. Each call stops the pulse before it and takes over the
        // single shared pulse handle.
        mainHandler.postDelayed({
            pulseAnimation?.stop()
            pulseAnimation = YoYo.with(Techniques.Pulse)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(target)
        }, 200)
    }

    /**
     * 创建浮动动画：垂直上下来回移动
     */
    private fun createFloatAnimator(view: View, offset: Float, duration: Int): ObjectAnimator {
        // The keyframes are based on view.y, the view's current position, and written into
        // translationY. For a freshly inflated view that has no layout yet, y reads 0, so with
        // offset 18.7 the keyframes are -18.7, 18.7 and -18.7 pixels.
        return ObjectAnimator.ofFloat(
            view,
            "translationY",
            view.y - offset,
            view.y + offset,
            view.y - offset
        ).apply {
            // This is the time for one full down-and-back pass. For example, bubble 1 takes 2400
            // ms to go from -offset to +offset and back.
            this.duration = duration.toLong()
            interpolator = LinearInterpolator()
            // The keyframes already end where they start, so reversed passes trace the same path
            // and the motion has no jump.
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            // The animator starts at once, and the returned handle is the only way to cancel it.
            start()
        }
    }

    /**
     * 气泡1倒计时
     */
    private fun startBubble1Countdown(clickView: View, textView: TextView, seconds: Long) {
        // Clicks stay off until onFinish turns them back on.
        clickView.isClickable = false
        // For example, 90 seconds becomes a 90000 ms timer ticking every 1000 ms. The listener
        // keeps clickView and textView reachable until stopBubble1Countdown clears it.
        bubble1Timer = CountDownTimerSupport(seconds * 1000, 1000).apply {
            setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onFinish() {
                    clickView.isClickable = true
                    textView.text = "立即领取"
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The remaining milliseconds are narrowed to Int before formatting. This holds
                    // for any countdown under about 24 days.
                    textView.text = DateUtils.formatCountdown(millisUntilFinished.toInt())
                }
            })
            start()
        }
    }

    /**
     * 气泡2倒计时
     */
    private fun startBubble2Countdown(clickView: View, textView: TextView, seconds: Long) {
        // Same flow as bubble 1, but it uses the bubble2Timer field, so the two countdowns run and
        // stop independently.
        clickView.isClickable = false
        bubble2Timer = CountDownTimerSupport(seconds * 1000, 1000).apply {
            setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onFinish() {
                    clickView.isClickable = true
                    textView.text = "立即领取"
                }

                override fun onTick(millisUntilFinished: Long) {
                    textView.text = DateUtils.formatCountdown(millisUntilFinished.toInt())
                }
            })
            start()
        }
    }

    /**
     * 停止气泡1倒计时
     */
    private fun stopBubble1Countdown() {
        // Despite the name, this also ends bubble 1's float animation.
        bubble1Animator?.cancel() // 取消动画
        bubble1Animator = null           // 释放引用
        bubble1Timer?.stop()             // 停止倒计时
        // The listener is cleared so a tick that is still queued can't write into views that were
        // removed.
        bubble1Timer?.setOnCountDownTimerListener(null) // 清除回调
        bubble1Timer = null
    }

    /**
     * 停止气泡2倒计时
     */
    private fun stopBubble2Countdown() {
        bubble2Animator?.cancel() // 取消动画
        bubble2Animator = null           // 释放引用
        bubble2Timer?.stop()             // 停止倒计时
        bubble2Timer?.setOnCountDownTimerListener(null) // 清除回调
        bubble2Timer = null
    }

    /**
     * 释放YoYo动画
     */
    private fun releaseYoYoAnimations() {
        // Passing null removes every pending post on mainHandler, including pulses and slide-outs
        // that have not yet begun.
        mainHandler.removeCallbacksAndMessages(null)
        pulseAnimation?.stop()
        pulseAnimation = null

        slideOutAnimation?.stop()
        slideOutAnimation = null
    }

    /**
     * 移除底部悬浮按钮
     */
    fun removeBottomContainer(activity: AppCompatActivity) {
        if (activity.findViewById<View>(R.id.red_box_bottom_container) != null) {
            val mContainerView = activity.findViewById<ViewGroup>(R.id.red_box_bottom_container)
            // This is the same parent that showBottomBox adds to. The cast needs the content
            // view's first child to be a ViewGroup.
            val rootView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            rootView.removeView(mContainerView)
        }
    }

    /**
     * 移除底部悬浮按钮
     */
    fun removeBottomContainerFromFragment(fragment: Fragment) {
        // If the fragment has no view yet, or has none any longer, nothing happens.
        if (fragment.view?.findViewById<View>(R.id.red_box_bottom_container) != null) {
            val mContainerView = fragment.requireView().findViewById<ViewGroup>(R.id.red_box_bottom_container)
            // The bar must be a direct child of the fragment's root, which is where
            // showBottomBoxInFragment puts it.
            val rootView = fragment.requireView() as ViewGroup
            rootView.removeView(mContainerView)
        }
    }

    /**
     * 移除气泡按钮
     */
    fun removeBubbleView(fragment: Fragment) {
        // Both countdowns and floats are stopped before the view is detached, so their listeners
        // no longer hold the removed views.
        if (fragment.view?.findViewById<View>(R.id.bubble_view) != null) {
            stopBubble1Countdown()
            stopBubble2Countdown()
            val mContainerView = fragment.requireView().findViewById<ViewGroup>(R.id.bubble_view)
            val rootView = fragment.requireView() as ViewGroup
            rootView.removeView(mContainerView)
        }
    }

    /**
     * 移除自已的红包包裹层
     */
    fun removeRedBox(activity: AppCompatActivity) {
        // Only the view is detached. The pulse, any pending posts and redBoxObserver are left as
        // they are.
        if (activity.findViewById<View>(R.id.red_box_container) != null) {
            val mContainerView = activity.findViewById<ViewGroup>(R.id.red_box_container)
            val rootView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            rootView.removeView(mContainerView)
        }
    }

    /**
     * 移除自已的红包包裹层
     */
    fun removeRedBoxFromFragment(fragment: Fragment) {
        // Mirrors removeRedBox, but uses the fragment's root view, where showRedBox adds the box.
        if (fragment.view?.findViewById<View>(R.id.red_box_container) != null) {
            val mContainerView = fragment.requireView().findViewById<ViewGroup>(R.id.red_box_container)
            val rootView = fragment.requireView() as ViewGroup
            rootView.removeView(mContainerView)
        }
    }

    /**
     * 创建底部悬浮按钮
     */
    fun showBottomBox(
        activity: AppCompatActivity,
        title: String,
        coin: String,
        di: String,
        complete: String,
        max: String,
        canReceive: Boolean,
        onClick: (() -> Unit)? = null
    ) {
        // If the bar is already present, only its texts are refreshed. The early return below
        // keeps the first call's click handler and layout.
        val isHaving = activity.findViewById<View>(R.id.red_box_bottom_container) != null
        // Inflating with a null parent drops the layout root's XML layout params, so they are set
        // in code further down.
        val mContainerView = if (!isHaving) activity.layoutInflater.inflate(
            R.layout.layout_red_box_bottom,
            null
        ) as ViewGroup else activity.findViewById<ViewGroup>(R.id.red_box_bottom_container)
        val titleText = mContainerView.findViewById<TextView>(R.id.tv2)
        val rewardText = mContainerView.findViewById<TextView>(R.id.tv3)
        val progressText = mContainerView.findViewById<TextView>(R.id.tv4)
        titleText!!.text = title
        // 拼接金币与券的额外奖励
        val goldCreditSpan = SpanUtils().apply {
            append("额外奖励: ")
            appendImage(R.mipmap.ic_task_coin_small)
            append(" $coin  ")
            setForegroundColor(Color.parseColor("#FF3E43"))
            appendImage(R.mipmap.ic_task_item_coupon_small)
            append(" $di")
            setForegroundColor(Color.parseColor("#FF3E43"))
        }
        rewardText!!.text = goldCreditSpan.create()
        // For example, complete "3" and max "5" give "进度:3/5".
        progressText!!.text = "进度:$complete/$max"
        val button = mContainerView.findViewById<TextView>(R.id.btn_go)
        // canReceive changes only the label. The click below calls onClick in either state.
        button!!.text = if (canReceive) "领奖励" else "未达标"
        if (isHaving) return
        button.setOnClickListener {
            onClick?.invoke()
        }
        // The bar spans the full width less 20 dp on each side and sits 10 dp above the bottom.
        val containerParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                rightMargin = UIUtils.dp2px(activity, 20f)
                leftMargin = UIUtils.dp2px(activity, 20f)
                bottomMargin = UIUtils.dp2px(activity, 10f)

                gravity = Gravity.BOTTOM or Gravity.END
            }
        mContainerView.layoutParams = containerParams
        // The content view's first child is the parent here, the same one removeBottomContainer
        // searches.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        rootView.addView(mContainerView)
    }

    /**
     * 创建底部悬浮按钮 Fragment
     */
    fun showBottomBoxInFragment(
        fragment: Fragment,
        title: String,
        coin: String,
        di: String,
        complete: String,
        max: String,
        canReceive: Boolean,
        onClick: (() -> Unit)? = null
    ) {
        // If fragment.view is null, this is false and a new bar is inflated, but the null root at
        // the end means it is never attached.
        val isHaving = fragment.view?.findViewById<View>(R.id.red_box_bottom_container) != null
        val mContainerView = if (!isHaving) fragment.layoutInflater.inflate(
            R.layout.layout_red_box_bottom,
            null
        ) as ViewGroup else fragment.requireView().findViewById<ViewGroup>(R.id.red_box_bottom_container)
        val titleText = mContainerView.findViewById<TextView>(R.id.tv2)
        val rewardText = mContainerView.findViewById<TextView>(R.id.tv3)
        val progressText = mContainerView.findViewById<TextView>(R.id.tv4)
        titleText!!.text = title
        // 拼接金币与券的额外奖励
        val goldCreditSpan = SpanUtils().apply {
            append("额外奖励: ")
            appendImage(R.mipmap.ic_task_coin_small)
            append(" $coin  ")
            setForegroundColor(Color.parseColor("#FF3E43"))
            appendImage(R.mipmap.ic_task_item_coupon_small)
            append(" $di")
            setForegroundColor(Color.parseColor("#FF3E43"))
        }
        rewardText!!.text = goldCreditSpan.create()
        progressText!!.text = "进度:$complete/$max"
        val button = mContainerView.findViewById<TextView>(R.id.btn_go)
        button!!.text = if (canReceive) "领奖励" else "未达标"
        if (isHaving) return
        button.setOnClickListener {
            onClick?.invoke()
        }
        val containerParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // requireContext throws if the fragment is not attached to a context.
                rightMargin = UIUtils.dp2px(fragment.requireContext(), 20f)
                leftMargin = UIUtils.dp2px(fragment.requireContext(), 20f)
                bottomMargin = UIUtils.dp2px(fragment.requireContext(), 10f)

                gravity = Gravity.BOTTOM or Gravity.END
            }
        mContainerView.layoutParams = containerParams
        val rootView = fragment.view as ViewGroup?
        rootView?.addView(mContainerView)
    }

    /**
     * Builds a new bubble overlay on every call. Bubble 1 sits near the top-left and bubble 2 near
     * the bottom-right, and each is positioned with random margins. onBubbleClick receives 1 or 2
     * to say which bubble was tapped.
     */
    fun showBubbles(
        fragment: Fragment,
        showBubble1: Boolean,
        showBubble2: Boolean,
        countdown1: Int,
        countdown2: Int,
        onBubbleClick: ((Int) -> Unit)? = null // 1/2
    ) {
        // With both bubbles off, nothing is built and any bubble view already shown stays.
        if (!showBubble1 && !showBubble2) return
        // A new container is inflated each time, and any old one with the same id is swapped out
        // below.
        val mContainerView = fragment.layoutInflater.inflate(
            R.layout.view_bubble,
            null
        ) as FrameLayout
        val bubble1Layout = mContainerView.findViewById<FrameLayout>(R.id.fl_bubble1)
        val bubble2Layout = mContainerView.findViewById<FrameLayout>(R.id.fl_bubble2)
        val bubble1Icon = mContainerView.findViewById<View>(R.id.iv_bubble1)
        val bubble2Icon = mContainerView.findViewById<View>(R.id.iv_bubble2)
        val bubble1Text = mContainerView.findViewById<TextView>(R.id.tv_bubble1)
        val bubble2Text = mContainerView.findViewById<TextView>(R.id.tv_bubble2)

        // 1. 根据配置决定显示与否
        if (showBubble1) bubble1Layout.visibility = View.VISIBLE else bubble1Layout.visibility = View.GONE
        if (showBubble2) bubble2Layout.visibility = View.VISIBLE else bubble2Layout.visibility = View.GONE

        // 2. 倒计时逻辑
        if (countdown1 > 0) {
            stopBubble1Countdown()
            startBubble1Countdown(bubble1Icon, bubble1Text, countdown1.toLong())
        } else {
            bubble1Icon.isClickable = true
            bubble1Text.text = "立即领取"
        }
        if (countdown2 > 0) {
            stopBubble2Countdown()
            startBubble2Countdown(bubble2Icon, bubble2Text, countdown2.toLong())
        } else {
            bubble2Icon.isClickable = true
            bubble2Text.text = "立即领取"
        }

        // 调用动画
        startBubbleFloat(bubble1Layout, bubble2Layout)

        // Both bubbles are 50 dp squares.
        val bubble1Params = FrameLayout.LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        val bubble2Params = FrameLayout.LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        // nextInt(50) gives 0 to 49, so the top margin ranges from 20 to 69 dp.
        bubble1Params.topMargin =
            UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(50) + 20).toFloat())
        // Ranges from 30 to 49 dp.
        bubble1Params.leftMargin =
            UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(20) + 30).toFloat())
        // Bubble 2 is pinned to the bottom-right of the container, 30 to 49 dp from the right edge
        // and 10 dp from the bottom.
        bubble2Params.gravity = Gravity.BOTTOM or Gravity.END
        bubble2Params.rightMargin =
            UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(20) + 30).toFloat())
        bubble2Params.bottomMargin =
            UIUtils.dp2px(fragment.requireContext(), 10f)
        bubble1Layout.layoutParams = bubble1Params
        bubble2Layout.layoutParams = bubble2Params
        val containerParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // The whole overlay starts 100 to 119 dp below the top of the fragment root.
                topMargin = UIUtils.dp2px(fragment.requireContext(), (Random.nextInt(20) + 100).toFloat())
            }
        mContainerView.layoutParams = containerParams

        bubble1Icon.setOnClickListener {
            // 点击后立即取消第一个气泡的动画
            bubble1Animator?.cancel()
            // Only the layout is hidden. The countdown, if one is running, keeps ticking.
            bubble1Layout.visibility = View.GONE
            onBubbleClick?.invoke(1)
        }
        bubble2Icon.setOnClickListener {
            // 点击后立即取消第二个气泡的动画
            bubble2Animator?.cancel()
            bubble2Layout.visibility = View.GONE
            onBubbleClick?.invoke(2)
        }

        // 倒计时中的气泡暂不可点击
        if (countdown1 > 0) {
            // setOnClickListener makes a view clickable again, so the lock for a running countdown
            // must be set after the listeners above.
            bubble1Icon.isClickable = false
        }
        if (countdown2 > 0) {
            bubble2Icon.isClickable = false
        }
        // A new observer is added on every call and is never removed. On ON_PAUSE it stops both
        // countdowns and floats, and nothing here restarts them on resume, so showBubbles has to
        // be called again.
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                // 页面暂停时停止倒计时与浮动动画
                stopBubble1Countdown()
                stopBubble2Countdown()
            }
        })

        // An existing bubble view is replaced in place. If there is no fragment view, the new
        // container is not attached, even though its timers and floats have already started.
        if (fragment.view?.findViewById<View>(R.id.bubble_view) != null) {
            val mContainerView_old = fragment.requireView().findViewById<ViewGroup>(R.id.bubble_view)
            val rootView = fragment.requireView() as ViewGroup
            rootView.removeView(mContainerView_old)
            rootView.addView(mContainerView)
        } else {
            val rootView = fragment.view as ViewGroup?
            rootView?.addView(mContainerView)
        }
    }

    /**
     * 创建自已的红包包裹层
     */
    fun showRedBox(
        fragment: Fragment,
        isCompleted: Boolean,
        isVideoEnabled: Boolean,
        onClick: (() -> Unit)? = null,
    ) {
        // Reuse works as in showBottomBox: a box already present gets only its texts updated
        // through the early return below.
        val isHaving = fragment.view?.findViewById<View>(R.id.red_box_container) != null
        val mContainerView = if (!isHaving) fragment.layoutInflater.inflate(
            R.layout.layout_red_box,
            null
        ) as ViewGroup else fragment.requireView().findViewById<ViewGroup>(R.id.red_box_container)
        val bubbleText = mContainerView.findViewById<TextView>(R.id.tv_bubble)
        val rewardNumText = mContainerView.findViewById<TextView>(R.id.tv_reward_num)
        // This maps the completed flag to both the progress count and the hint text.
        if (isCompleted) {
            rewardNumText!!.text = "1/1"
            bubbleText!!.text = "请领取奖励"
        } else {
            rewardNumText!!.text = "0/1"
            bubbleText!!.text = "阅读一条资讯"
        }
        if (isHaving) return
        // The claim label is shown from the start in this fragment variant.
        val claimLabel = mContainerView.findViewById<View>(R.id.bv)
        val cdvvYilanTime = mContainerView.findViewById<CountDownVideoView>(R.id.cdvvYilanTime)
        val timerParams = LinearLayout.LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        // The timer view is a 50 dp square inside the box's LinearLayout.
        cdvvYilanTime.layoutParams = timerParams
        val containerParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // The box is anchored at the bottom-right, 150 dp up and flush with the right
                // edge.
                bottomMargin = UIUtils.dp2px(fragment.requireContext(), 150f)
                rightMargin = UIUtils.dp2px(fragment.requireContext(), 0f)

                gravity = Gravity.BOTTOM or Gravity.END
            }
        mContainerView.layoutParams = containerParams
        claimLabel.visibility = View.VISIBLE
        val rootView = fragment.view as ViewGroup?
        rootView?.addView(mContainerView)

        cdvvYilanTime.setOnClickListener {
            onClick?.invoke()
        }
        // 添加Fragment生命周期观察器
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                // Adding an observer to a lifecycle that is already started replays ON_START
                // straight away, so the pulse is scheduled at once in that case.
                Lifecycle.Event.ON_START -> {
                    schedulePulse(claimLabel)
                }

                // This clears the shared pulse and slide-out handles and every pending post,
                // including those queued for other screens.
                Lifecycle.Event.ON_STOP -> {
                    releaseYoYoAnimations()
                }

                else -> {}
            }
        })
    }

    /**
     * 创建自已的红包包裹层
     */
    fun showRedBoxInActivity(
        activity: FragmentActivity,
        time: Int,
        isTimer: Boolean,
        isCompleted: Boolean,
        flag: Boolean,
        amount: Int,
        onClick: (() -> Unit)? = null,
        onTimeFinish: (() -> Unit)? = null
    ) {
        // Unlike the other show methods, an existing box does not return early. The click
        // listener, countdown listener and lifecycle observer are set again on every
        // call, and the progress text resets to 0/1.
        val isHaving = activity.findViewById<View>(R.id.red_box_container) != null
        // Any existing box is reused, but its views are re-bound and its listeners are replaced
        // below.
        val mContainerView = if (!isHaving) activity.layoutInflater.inflate(
            R.layout.layout_red_box,
            null
        ) as ViewGroup else activity.findViewById<ViewGroup>(R.id.red_box_container)
        val claimLabel = mContainerView.findViewById<View>(R.id.bv)
        val cdvvYilanTime = mContainerView.findViewById<CountDownVideoView>(R.id.cdvvYilanTime)
        val bubbleText = mContainerView.findViewById<TextView>(R.id.tv_bubble)
        val packetCoinText = mContainerView.findViewById<TextView>(R.id.tv_packet_coin)
        val rewardNumText = mContainerView.findViewById<TextView>(R.id.tv_reward_num)
        // For example, an amount of 50 shows "+50金币".
        packetCoinText!!.text = "+${amount}金币"
        rewardNumText!!.text = "0/1"
        // The claim label stays hidden until the timer finishes or the non-timer branch at the end
        // shows it.
        claimLabel!!.visibility = View.GONE
        // Taps are ignored while the timer view reports that it is playing.
        cdvvYilanTime.setOnClickListener {
            if (!cdvvYilanTime.isPlaying) {
                onClick?.invoke()
            }
        }

        val containerParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = UIUtils.dp2px(activity, 220f)
                rightMargin = UIUtils.dp2px(activity, 10f)

                gravity = Gravity.BOTTOM or Gravity.END
            }
        mContainerView.layoutParams = containerParams

        // This flag is shared by this call's finish listener and lifecycle observer. It records
        // that the countdown has finished, so a resume can bring the red box and pulse back.
        var isShowAnim = false
        // 添加到页面根布局
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // A reused box is already attached, so it is added only when it was just inflated.
        if (!isHaving) rootView.addView(mContainerView)

        cdvvYilanTime.setTime(time)
        // Runs when the timer view's countdown ends. Both branches show 1/1, and flag chooses
        // between the daily-limit text and the claim text.
        cdvvYilanTime.setCountDownVideoListener {
            isShowAnim = true
            if (!flag) {
                rewardNumText.text = "1/1"
                bubbleText!!.text = "今日领取已达上限"
            } else {
                rewardNumText.text = "1/1"
                bubbleText!!.text = "点击领取金币"
            }

            claimLabel.visibility = View.VISIBLE
            packetCoinText.visibility = View.VISIBLE
            NewsTimeManager.getLazyInstance().pause()
            // The timer is stopped before showRedbox switches the view to its finished look.
            cdvvYilanTime.stop()

            // 倒计时结束，切换到已完成状态
            cdvvYilanTime.showRedbox()
            schedulePulse(claimLabel)

            // The coin text slides up 200 ms after it is made visible. onTimeFinish is called
            // last, after the pulse and slide-out are queued.
            scheduleSlideOut(packetCoinText)
            onTimeFinish?.invoke()
        }

        // The observer of an earlier call is replaced, so its finished flag can't bring the red box
        // back while this call's countdown runs.
        redBoxObserver?.let { activity.lifecycle.removeObserver(it) }
        redBoxObserver = LifecycleEventObserver { _, event ->
            when (event) {
                // Resumes the timer view. If the countdown had already finished, the pulse and
                // red-box display that ON_PAUSE removed are restored.
                Lifecycle.Event.ON_RESUME -> {
                    cdvvYilanTime.resume()
                    if (isShowAnim) {
                        schedulePulse(claimLabel)
                        cdvvYilanTime.showRedbox()
                    }
                }

                // On pause the timer is paused, the coin text is hidden, pending pulses and
                // slide-outs are dropped, and the red-box display is stopped.
                Lifecycle.Event.ON_PAUSE -> {
                    cdvvYilanTime.pause()
                    packetCoinText.visibility = View.GONE
                    releaseYoYoAnimations()
                    cdvvYilanTime.stopRedbox()
                }

                else -> {}
            }
        }
        // If the activity is already resumed, adding the observer replays ON_START and ON_RESUME
        // at once. resume() then runs before the start() below, while isShowAnim is still false.
        activity.lifecycle.addObserver(redBoxObserver!!)

        // With isTimer false, no countdown runs, and the box goes straight to its finished text
        // and pulse.
        if (isTimer) {
            cdvvYilanTime.start()
        } else {
            rewardNumText.text = "1/1"
            if (!flag) {
                bubbleText!!.text = "今日领取已达上限"
            } else {
                if (isCompleted) {
                    bubbleText!!.text = "点击领取金币"
                    // This post uses its own Handler, not mainHandler, so releaseYoYoAnimations
                    // does not cancel it.
                    Handler(Looper.getMainLooper()).postDelayed({
                        cdvvYilanTime.showRedbox()
                    }, 200)
                } else {
                    // Not completed and under the limit: the user is asked to pick another
                    // article.
                    bubbleText!!.text = "请更换一篇"
                }
            }
            claimLabel.visibility = View.VISIBLE
            // The label is made visible before the pulse is queued, so the pulse plays on a shown
            // view 200 ms later.
            schedulePulse(claimLabel)
        }
    }
}
