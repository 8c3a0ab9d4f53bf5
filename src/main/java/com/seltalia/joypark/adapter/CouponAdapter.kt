/*
 * Binds a list of coupon records to a RecyclerView, showing one placeholder row when the list is
 * empty. getItemCount and getItemViewType both decide by list emptiness alone. onCreateViewHolder
 * inflates the layout for that type, and onBindViewHolder fills only item rows. Each item row
 * shows an optional day header, the time, a text and a signed amount whose sign and color come
 * from the record's type and rewardType.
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

class CouponAdapter(
    private val context: Context,//上下文
    private val couponRecords: List<GoldRecordBean.ListBean> //优惠券记录数据
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //优惠券记录数据适配器
    override fun getItemCount(): Int {
        // An empty list still yields one row so the empty layout appears: 0 records gives a count
        // of 1, and 5 records gives 5.
        return if (couponRecords.isEmpty()) {
            1 //数据为空，显示空界面视图
        } else {
            couponRecords.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type ignores position because the list is either all items or a single empty row, so
        // the two kinds never mix.
        return if (couponRecords.isEmpty()) {
            VIEW_TYPE_EMPTY // 空界面视图
        } else {
            VIEW_TYPE_ITEM // 优惠券记录视图
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder row has nothing to bind, and returning here also keeps
        // couponRecords[position] from being read on an empty list.
        if (viewHolder is CouponEmptyHolder) {
            return
        }
        val holder = viewHolder as CouponItemHolder
        val bean = couponRecords[position]
        // Visibility and the left drawable are set on every branch because holders are reused, so
        // a row must undo whatever a previous record left behind.
        if (bean.isShowDay) { //显示日期，判断是否为今
            holder.dateView.visibility = View.VISIBLE
            holder.dateView.text = bean.day
            val day = bean.day
            if (day.contains("今")) {
                holder.dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                holder.dateView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.mipmap.ic_goldrecord_time),
                    null,
                    null,
                    null
                )
            }
        } else {
            holder.dateView.visibility = View.GONE
        }
        holder.timeView.text = bean.time
        holder.contentView.text = bean.goldText
        // type 0 is income and gets a plus sign, and any other type gets a minus. For income,
        // rewardType 0 picks one amount color and any other value another, while outgoing amounts
        // share one fixed color.
        if (bean.type == 0) { //优惠券收入
            if (bean.rewardType == 0) {
                holder.cashTypeView.setImageResource(R.mipmap.ic_task_item_coupon)
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.color_ED4D40))
            } else {
                holder.cashTypeView.setImageResource(R.mipmap.ic_task_item_coupon)
                holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.color_63A0B9))
            }
            holder.cashView.text = "+" + bean.unitCoin
        } else { //优惠券支出
            if (bean.rewardType == 0) {
                holder.cashTypeView.setImageResource(R.mipmap.ic_task_item_coupon)
            } else {
                holder.cashTypeView.setImageResource(R.mipmap.ic_task_item_coupon)
            }
            holder.cashView.text = "-" + bean.unitCoin
            holder.cashView.setTextColor(ContextCompat.getColor(context, R.color.color_4BB93F))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with attachToRoot false because RecyclerView adds the row view
        // itself.
        if (viewType == VIEW_TYPE_EMPTY) { //显示空界面视图
            val emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty_coupons, parent, false)
            return CouponEmptyHolder(emptyView)
        }
        //显示优惠券记录视图
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_coupons, parent, false)
        return CouponItemHolder(view)
    }

    //空界面视图
    inner class CouponEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //优惠券记录视图，日期-时间-内容-金额-金额类型（券）
    inner class CouponItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder in init, so each bind reuses them without searching
         * again.
         */
        val dateView: TextView
        val timeView: TextView
        val contentView: TextView
        val cashView: TextView
        val cashTypeView: ImageView

        init {
            dateView = itemView.findViewById<View>(R.id.tv_goldrecord_date) as TextView
            timeView = itemView.findViewById<View>(R.id.tv_goldrecord_time) as TextView
            contentView = itemView.findViewById<View>(R.id.tv_goldrecord_content) as TextView
            cashView = itemView.findViewById<View>(R.id.tv_goldrecord_cash) as TextView
            cashTypeView = itemView.findViewById<View>(R.id.tv_goldrecord_cash_type) as ImageView
        }
    }

    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_ITEM = 1
    }
}
