/*
 * Renders each entry of a WithdrawBean's list as a withdraw-amount card and turns card taps into
 * position callbacks. The card's look comes from three item fields: selectedItem picks the
 * highlight, frequency picks whether the label is greyed out, and the row position picks the label
 * colour band. Taps report only the bound position to the OnPositionClickListener. handleItemClick
 * is a separate entry point that either passes an available item to the OnItemSelectedListener or
 * runs the item's needDo action.
 */
package com.seltalia.joypark.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.library.base.core.listener.BaseClickListener
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.mvp.model.WithdrawBean
import com.seltalia.joypark.mvp.model.WithdrawItemBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.utils.JumpActivityUtils.Companion.CarrierType
import com.seltalia.joypark.utils.ToastUtils

/**
 * withdrawBean is public and mutable; the row count and every bind read its list directly, so
 * callers replace it and then refresh the adapter themselves.
 */
class WithdrawAdapter(val context: Context, var withdrawBean: WithdrawBean?, private val selectListener: OnItemSelectedListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Stays null until setOnItemListener is called, and taps on cards are dropped while it is
     * null.
     */
    private var onItemClickListener: OnPositionClickListener? = null

    interface OnItemSelectedListener {
        fun onItemSelected(item: WithdrawItemBean?)
    }

    fun setOnItemListener(onItemListener: OnPositionClickListener) {
        onItemClickListener = onItemListener
    }


    override fun getItemCount(): Int {
        // A null bean or a null list both give zero rows.
        return withdrawBean?.list?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = withdrawBean?.list?.get(position)
        if (item != null) {
            if (holder is WithdrawViewHolder) {
                if (item.selectedItem) {
                    holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.color_FF5A54))
                    holder.backgroundView.background = ContextCompat.getDrawable(context, R.drawable.ic_withdraw_item_selected)
                    holder.backgroundView.setPadding(0, 0, 0, 0)
                } else {
                    holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.black))
                    holder.backgroundView.background = ContextCompat.getDrawable(context, R.drawable.bg_withdraw_item_round_ash)
                }

                // 标签颜色
                if (item.frequency <= 0) {
                    // A zero or negative frequency overrides the selection colour set above, so a
                    // selected item with frequency 0 still shows a black amount.
                    holder.labelView.background = ContextCompat.getDrawable(context, R.drawable.bg_withdraw_item_title_line_none)
                    holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.black))
                } else {
                    // Label colour follows the row index rather than the data: rows 0–1 use the
                    // default line, rows 2–3 blue and rows 4 and up yellow.
                    if (position >= 4) {
                        holder.labelView.background = ContextCompat.getDrawable(context, R.drawable.bg_withdraw_item_title_line_yellow)
                    } else if (position >= 2) {
                        holder.labelView.background = ContextCompat.getDrawable(context, R.drawable.bg_withdraw_item_title_line_blue)
                    } else {
                        holder.labelView.background = ContextCompat.getDrawable(context, R.drawable.bg_withdraw_item_title_line)
                    }
                }

                // 四舍五入，保留一位小数
                if (item.cash >= 1.0) {
                    // Amounts of one yuan or more drop the decimals (12.4 shows as "12元"), while
                    // smaller amounts keep one decimal (0.5 shows as "0.5元").
                    val roundedValue = String.format("%.0f", item.cash)
                    holder.amountView.text = roundedValue + "元"
                } else {
                    val roundedValue = String.format("%.1f", item.cash)
                    holder.amountView.text = roundedValue + "元"
                }
                holder.labelView.text = item.topText
                holder.coinView.text = "约 " + item.coin + " 金币"

                holder.backgroundView.setOnClickListener(object : BaseClickListener() {
                    override fun onViewClick(view: View?) {
                        // The position is fixed when the row is bound, so the callback reports the
                        // index from that bind.
                        onItemClickListener?.onPositionClick(position)
                    }
                })
            }
        }
    }

    fun handleItemClick(bean: WithdrawItemBean?) {
        bean ?: return
        // Items with no remaining frequency ignore the tap entirely, matching their greyed-out
        // label.
        if(bean.frequency <= 0) return
        // A null status counts as available; only an explicit false falls through to the needDo
        // handling.
        if (bean.status != false) {
            selectListener?.onItemSelected(bean)
        }else{
            when (bean.needDo) {
                "doTask" -> {
                    try {
                        // Only the HIGH_ACTIVITY carrier type opens AwardActivity. A null
                        // carrierType throws inside this try, and the exception is only printed.
                        when (bean.carrierType!!) {
                            CarrierType.HIGH_ACTIVITY.name -> {
                                ExpressAdManager.report(CarrierType.HIGH_ACTIVITY.name)
                                val intent = Intent(context, AwardActivity::class.java)
                                val bundle = Bundle()
                                // Passes the item's coin amount and a fixed carrier tag to
                                // AwardActivity through the intent extras.
                                bundle.putInt("main_cur_coin", bean.coin)
                                bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "tips" -> { // 提示
                    // Shows the item's failTips text when the action is only a notice.
                    ToastUtils.show(bean.failTips)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view: View = layoutInflater.inflate(R.layout.item_withdraw, parent, false)
        return WithdrawViewHolder(view)
    }

    /**
     * Looks up the four views once per inflated item_withdraw layout so that binds reuse them.
     */
    private inner class WithdrawViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val labelView: TextView = itemView.findViewById(R.id.tv_label)
        val amountView: TextView = itemView.findViewById(R.id.tv_amount)
        val coinView: TextView = itemView.findViewById(R.id.tv_coin)
        val backgroundView: ViewGroup = itemView.findViewById(R.id.bg)
    }

    interface OnPositionClickListener {
        fun onPositionClick(position: Int)
    }
}
