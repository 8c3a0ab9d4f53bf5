/*
 * A compound view that inflates five box TextViews and a TickProgress bar. setStatus or
 * setSingleStatus gives each box a caption, an icon and a status stored in its tag. A later tap
 * forwards the box's 0-based index and that tagged status to the registered BoxListener.
 * setProgress turns a raw value from 0 to 1000 into a piecewise fraction for the bar. A box must
 * receive a status before its taps are forwarded.
 */
package com.seltalia.joypark.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.CashoutChallengeBean

import lib.common.app.utils.click.FastClickUtils

class ProgressLayout : FrameLayout, View.OnClickListener {

    constructor(ctx: Context) : this(ctx, null)
    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)
    /**
     * Both shorter constructors delegate here, so inflation, view lookup and listener setup happen
     * once, whichever constructor is used.
     */
    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        val root = inflate(context, R.layout.layout_progress, this)
        boxView1 = root.findViewById(R.id.tv_box1)
        boxView2 = root.findViewById(R.id.tv_box2)
        boxView3 = root.findViewById(R.id.tv_box3)
        boxView4 = root.findViewById(R.id.tv_box4)
        boxView5 = root.findViewById(R.id.tv_box5)
        tickProgress = root.findViewById(R.id.tick_progress)
        initListener()
    }

    private var boxView1: TextView
    private var boxView2: TextView
    private var boxView3: TextView
    private var boxView4: TextView
    private var boxView5: TextView
    private var tickProgress: TickProgress
    /**
     * Stays null until setBoxListener is called; until then, taps on boxes are silently dropped.
     */
    private var mBoxListener: BoxListener? = null

    fun setBoxListener(boxListener: BoxListener) {
        mBoxListener = boxListener
    }

    /**
     * Any index outside 0..4 returns null, and setSingleStatus then changes nothing because each
     * of its calls is null-safe.
     */
    private fun getBoxView(index: Int): TextView? {
        return when (index) {
            0 -> boxView1
            1 -> boxView2
            2 -> boxView3
            3 -> boxView4
            4 -> boxView5
            else -> null
        }
    }

    private fun initListener() {
        boxView1.setOnClickListener(this)
        boxView2.setOnClickListener(this)
        boxView3.setOnClickListener(this)
        boxView4.setOnClickListener(this)
        boxView5.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Repeated fast taps on one view are dropped before dispatch.
        if (FastClickUtils.isFastClick(v?.id)) return
        // A box gets its status from setSingleStatus; until then a tap does nothing.
        if (v?.tag == null) return
        // The box index comes from the view id, not from the tag. The tag only supplies the
        // status, read back from the Int that setSingleStatus stored.
        when (v.id) {
            R.id.tv_box1 -> {
                mBoxListener?.clickBox(0, v.tag.toString().toInt())
            }
            R.id.tv_box2 -> {
                mBoxListener?.clickBox(1, v.tag.toString().toInt())

            }
            R.id.tv_box3 -> {
                mBoxListener?.clickBox(2, v.tag.toString().toInt())

            }
            R.id.tv_box4 -> {
                mBoxListener?.clickBox(3, v.tag.toString().toInt())

            }
            R.id.tv_box5 -> {
                mBoxListener?.clickBox(4, v.tag.toString().toInt())

            }
        }
    }

    /**
     * 设置进度，0-1000
     */
    fun setProgress(progress: Int) {
        // Piecewise scaling: 0–10 maps to 0–0.1, 11–50 to 0.1–0.2, 51–100 to 0.2–0.3, 101–500 to
        // 0.3–0.6 and 501–1000 to 0.6–1.0. For example, 300 gives (200/400)*0.3+0.3 = 0.45.
        // Negative values and values above 1000 fall to 0.
        val target = when (progress) {
            in 0..10 -> {
                progress / 10f * 0.1f
            }
            in 11..50 -> {
                (progress - 10) / 40f * 0.1f + 0.1f
            }
            in 51..100 -> {
                (progress - 50) / 50f * 0.1f + 0.2f
            }
            in 101..500 -> {
                (progress - 100) / 400f * 0.3f + 0.3f
            }
            in 501..1000 -> {
                (progress - 500) / 500f * 0.4f + 0.6f
            }
            else -> {
                0f
            }
        }
        tickProgress.setProgress(target)

    }

    /**
     * tag 携带开启状态
     */
    fun setSingleStatus(index: Int, status: Int, count: Int) {
        // The tag is written for any status, which enables taps on the box. Only statuses 0
        // (gray), 1 (closed) and 2 (open) change the icon; any other value keeps the previous
        // drawable.
        val textView = getBoxView(index)
        textView?.text = count.toString() + "人"
        textView?.tag = status
        when (status) {
            0 -> {
                textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.mipmap.ic_box_gray))
            }
            1 -> {
                textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.mipmap.ic_box_close))
            }
            2 -> {
                textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.mipmap.ic_box_open))

            }
        }
    }

    /**
     * Entry i drives box i. Entries past the fifth are ignored, and with a shorter list the
     * remaining boxes keep their earlier state.
     */
    fun setStatus(dataList: List<CashoutChallengeBean.ListDTO>) {
        for (i in dataList.indices) {
            val status = dataList[i].status.toInt()
            val needCount = dataList[i].needCount.toInt()
            setSingleStatus(i, status, needCount)
        }
    }

    /**
     * Receives the tapped box's 0-based index and the status last set on it.
     */
    interface BoxListener {
        fun clickBox(index: Int, status: Int)
    }
}
