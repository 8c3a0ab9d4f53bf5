/*
 * Binds withdrawal records to a RecyclerView, with a single placeholder row when there are none.
 * Row count and view type depend only on whether the list is empty, and onCreateViewHolder
 * inflates the empty or record layout to match. onBindViewHolder writes the order number,
 * formatted time, amount, payout channel, optional failure reason and a status label into item
 * rows.
 */
package com.seltalia.joypark.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.DrawcashRecordBean
import com.seltalia.joypark.utils.DateUtils
import java.util.Date

class DrawcashRecordAdapter(
    private val context: Context,//上下文
    private val recordData: List<DrawcashRecordBean.RecordsBean> //提现记录数据
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //提现记录数据适配器
    override fun getItemCount(): Int {
        // Zero records still give one row for the empty layout, and three records give three.
        return if (recordData.isEmpty()) 1 else recordData.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (recordData.isEmpty()) {
            VIEW_TYPE_EMPTY
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Empty rows carry nothing to fill, and skipping them avoids indexing recordData when it
        // is empty.
        if (viewHolder is DrawcashEmptyHolder) {
            return
        }
        val holder = viewHolder as DrawcashItemHolder
        val bean = recordData[position]
        holder.applyNoView.text = "订单号:" + bean.cashId
        // createTime is passed to Date(long), so it is read as milliseconds since the epoch.
        holder.dateView.text = DateUtils.format(Date(bean.createTime), DateUtils.DEFAULT_FORMAT)
        // The amount is shown with two decimals, so a cash of 12.5 becomes ￥12.50元.
        holder.moneyView.text = "￥" + String.format("%.2f", bean.cash) + "元"
        // TextUtils.equals compares by content and accepts null, so only an exact ALIPAY value
        // counts as Alipay. Any other channel, including null, is labeled WeChat.
        if (TextUtils.equals(bean.payChannel, "ALIPAY")) { //支付宝
            holder.accountView.text = "提现账户：支付宝"
            holder.accountView.setTextColor(ContextCompat.getColor(context, R.color.color_7EE2FF))
        } else {//微信
            holder.accountView.text = "提现账户：微信"
            holder.accountView.setTextColor(ContextCompat.getColor(context, R.color.color_4BB93F))
        }
        val errormsg = bean.errormsg
        // The reason line is hidden when errormsg is null or empty and shown otherwise. Both
        // branches set visibility because the holder may be reused.
        if (TextUtils.isEmpty(errormsg)) {
            holder.failView.visibility = View.GONE
        } else {
            holder.failView.visibility = View.VISIBLE
            holder.failView.text = "失败原因:$errormsg"
        }
        // Statuses 0 and 1 read as processing, 2 as withdrawn, 3 and 4 as failed, and any other
        // value as unknown. Processing and unknown share one text color.
        when (bean.status) {
            0, 1 -> {
                holder.statusView.text = "处理中"
                holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_454A69))
            }
            2 -> {
                holder.statusView.text = "已提现"
                holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_BEC2CC))
            }
            3, 4 -> {
                holder.statusView.text = "提现失败"
                holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_FF5E5E))
            }
            else -> {
                holder.statusView.text = "未知"
                holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_454A69))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_EMPTY) { //显示空界面视图
            // Inflates from parent.context with attachToRoot false, because RecyclerView attaches
            // the row itself.
            val emptyView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_empty_cash, parent, false)
            return DrawcashEmptyHolder(emptyView)
        }
        //显示提现记录视图
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_drawcashrecord, parent, false)
        return DrawcashItemHolder(view)
    }

    inner class DrawcashEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //提现记录视图，订单号-日期-金额-状态-提现账户-失败原因
    inner class DrawcashItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is resolved once when the holder is built and reused on every bind.
         */
        val applyNoView: TextView = itemView.findViewById(R.id.tv_drawcashrecord_applyno)
        val dateView: TextView = itemView.findViewById(R.id.tv_drawcashrecord_date)
        val moneyView: TextView = itemView.findViewById(R.id.tv_drawcashrecord_money)
        val statusView: TextView = itemView.findViewById(R.id.tv_drawcashrecord_status)
        val accountView: TextView = itemView.findViewById(R.id.tv_drawcashrecord_account)
        val failView: TextView = itemView.findViewById(R.id.tv_drawcashrecord_fail)

    }

    companion object {
        private const val VIEW_TYPE_EMPTY = 0 //空视图
        private const val VIEW_TYPE_ITEM = 1  //提现记录视图
    }
}
