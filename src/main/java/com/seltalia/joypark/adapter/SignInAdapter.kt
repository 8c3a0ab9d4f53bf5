/*
 * Lays out a week of sign-in rewards, one cell per WeekMsg, with connector lines between cells.
 * Cells whose index is below signedDays are drawn as already claimed and the rest as pending. Each
 * cell shows either a coin count or a coupon icon, depending on the entry's type. When weekMsgs is
 * null the adapter still reports seven cells, but only their connector lines are set.
 */
package com.seltalia.joypark.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.WeekMsg

class SignInAdapter(
    val context: Context,
    var weekMsgs: List<WeekMsg>?,
    var signedDays: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return weekMsgs?.size ?: 7
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val weekViewHolder = holder as SignInViewHolder
        if (position == 0){
            weekViewHolder.lineLeft.visibility = View.INVISIBLE
        }else{
            weekViewHolder.lineLeft.visibility = View.VISIBLE
        }

        // The right connector is hidden on the last cell, using the same size-or-seven count as
        // getItemCount. With 7 cells, position 6 has no right line and position 0 has no left
        // line.
        if (position == (weekMsgs?.size ?: 7) - 1){
            weekViewHolder.lineRight.visibility = View.INVISIBLE
        }else{
            weekViewHolder.lineRight.visibility = View.VISIBLE
        }

        // Content is set only when an entry exists at this position. ivTop is hidden first, so a
        // recycled cell that showed it for a pending coupon does not keep it.
        weekMsgs?.get(position)?.let { msg ->
            weekViewHolder.ivTop.visibility = View.GONE
            // signedDays counts claimed days from the start of the week. With signedDays 3,
            // positions 0, 1 and 2 are drawn as claimed, and position 3 onward as pending.
            if (signedDays > position) {
                weekViewHolder.tvDays.setTextColor(ContextCompat.getColor(context, R.color.color_999))
                weekViewHolder.tvDays.text = "已签"

                // Type 0 is a coin reward and shows its count. Any other type shows the coupon
                // icon and no count.
                if (msg.type == 0) {
                    weekViewHolder.tvCoin.text =
                        "${msg.count}"
                    weekViewHolder.ivOpenSign.setImageResource(R.mipmap.ic_task_sign_coin_unenable)
                } else {
                    weekViewHolder.tvCoin.text = ""
                    weekViewHolder.ivOpenSign.setImageResource(R.mipmap.ic_task_sign_coupon_unenable)
                }
            } else {
                weekViewHolder.tvDays.setTextColor(ContextCompat.getColor(context, R.color.color_FCA801))
                // Pending cells show the one-based day number, so position 2 shows 3 followed by
                // the day suffix.
                weekViewHolder.tvDays.text = "${position + 1}天"

                if (msg.type == 0) {
                    weekViewHolder.tvCoin.text =
                        "${msg.count}"
                    weekViewHolder.ivOpenSign.setImageResource(R.mipmap.ic_task_sign_coin_enable)
                } else {
                    weekViewHolder.tvCoin.text = ""
                    weekViewHolder.ivTop.visibility = View.VISIBLE
                    weekViewHolder.ivOpenSign.setImageResource(R.mipmap.ic_task_sign_coupon_enable)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)

        val view = layoutInflater.inflate(R.layout.item_sign_in, parent, false)

        return SignInViewHolder(view)
    }


    private inner class SignInViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val lineLeft: View = itemView.findViewById(R.id.v_line_left)
        val lineRight: View = itemView.findViewById(R.id.v_line_right)
        val tvDays: TextView = itemView.findViewById(R.id.tv_days)
        val ivOpenSign: ImageView = itemView.findViewById(R.id.iv_open_sign)
        val tvCoin: TextView = itemView.findViewById(R.id.tv_coin)
        val ivTop: ImageView = itemView.findViewById(R.id.iv_top)
    }
}
