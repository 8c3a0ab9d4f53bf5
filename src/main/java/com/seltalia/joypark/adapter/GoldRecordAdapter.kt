/*
 * Binds coin income and spending records to a RecyclerView, falling back to one empty-state row
 * when the list has none. Emptiness alone sets the row count and view type, and onCreateViewHolder
 * picks the layout from that type. onBindViewHolder fills a record row with an optional day
 * header, time, description, coin icon and a signed amount.
 */
package com.seltalia.joypark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.GoldRecordBean

class GoldRecordAdapter(private val context: Context, // 上下文
                        private val coinData: List<GoldRecordBean.ListBean> // 金币记录数据
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() { //金币记录数据适配器

    override fun getItemCount(): Int {
        // Returning 1 for an empty list makes room for the empty-state row, while 4 records give a
        // count of 4.
        return if (coinData.isEmpty()) {
            1 //数据为空，显示空界面视图
        } else {
            coinData.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, since the list is either entirely records or one
        // empty row.
        return if (coinData.isEmpty()) {
            VIEW_TYPE_EMPTY // 空界面视图
        } else {
            VIEW_TYPE_ITEM // 金币记录视图
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is GoldRecordEmptyHolder) { //空界面视图不需要数据填充
            return
        }
        val holder = viewHolder as GoldRecordItemHolder
        val bean = coinData[position]
        // isShowDay marks a row that carries a day header, and other rows hide it. Each branch
        // resets visibility and the drawable because a recycled holder keeps the last record's
        // settings.
        if (bean.isShowDay) {
            holder.dateView.visibility = View.VISIBLE
            holder.dateView.text = bean.day
            // A day label containing 今 is shown without the leading time icon, and any other label
            // gets it.
            if (bean.day.contains("今")) {
                holder.dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                holder.dateView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.ic_goldrecord_time),null,null,null)
            }
        } else {
            holder.dateView.visibility = View.GONE
        }
        holder.timeView.text = bean.time
        holder.contentView.text = bean.goldText
        // type 0 prefixes the amount with + and colors it by rewardType, with 0 getting one color
        // and anything else another. Other types get a - prefix and one fixed color, so type 1
        // with unitCoin 20 shows -20.
        if (bean.type == 0) { //金币收入
            if (bean.rewardType == 0) {
                holder.cashTypeView.setImageResource(R.mipmap.ic_list_bg_coin)
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.color_ED4D40))
            } else {
                holder.cashTypeView.setImageResource(R.mipmap.ic_list_bg_coin)
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.color_63A0B9))
            }
            holder.cashView.text = "+" + bean.unitCoin
        } else { //金币支出
            if (bean.rewardType == 0) {
                holder.cashTypeView.setImageResource(R.mipmap.ic_list_bg_coin)
            } else {
                holder.cashTypeView.setImageResource(R.mipmap.ic_list_bg_coin)
            }
            holder.cashView.text = "-" + bean.unitCoin
            holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.color_4BB93F))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_EMPTY) { //显示空界面视图
            // The row is inflated with attachToRoot false, since RecyclerView adds it to the
            // parent itself.
            val emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false)
            return GoldRecordEmptyHolder(emptyView)
        }
        //显示金币记录视图
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_goldrecord, parent, false)
        return GoldRecordItemHolder(view)
    }

    //空界面视图
    inner class GoldRecordEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //金币记录视图，日期-时间-内容-金额-金额类型
    inner class GoldRecordItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView
        val timeView: TextView
        val contentView: TextView
        val cashView: TextView
        val cashTypeView: ImageView

        /**
         * Views are found once per holder and reused across binds.
         */
        init {
            dateView = itemView.findViewById(R.id.tv_goldrecord_date)
            timeView = itemView.findViewById(R.id.tv_goldrecord_time)
            contentView = itemView.findViewById(R.id.tv_goldrecord_content)
            cashView = itemView.findViewById(R.id.tv_goldrecord_cash)
            cashTypeView = itemView.findViewById(R.id.tv_goldrecord_cash_type)
        }
    }

    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_ITEM = 1
    }
}
