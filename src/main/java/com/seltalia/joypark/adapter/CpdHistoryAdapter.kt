/*
 * Shows a list of CPD trial tasks, one row per TzTaskBean, with icon, title, coin reward, a
 * trial-duration hint and an action button whose label follows the task state. A click on a row or
 * its button first records the position through select, which redraws every row, and then goes to
 * the matching listener. Listeners are wired during binding, so they must be assigned before rows
 * are bound to take effect. The trial duration in each hint is read from countdownSeconds at bind
 * time.
 */
package com.seltalia.joypark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.TzTaskBean
import com.seltalia.joypark.withdraw.adapter.listener.ItemClickListener
import com.seltalia.joypark.withdraw.adapter.listener.ItemViewClickListener
import lib.common.android.util.ImageLoader

class CpdHistoryAdapter(
    private val dataList: List<TzTaskBean>,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adds nothing to the base holder; it is the only holder type created here, which lets
     * onBindViewHolder cast every holder to CpdHistoryViewHolder.
     */
    inner class CpdHistoryItemViewHolder(view: View) : CpdHistoryViewHolder(view) {}

    /**
     * Checked with isInitialized before use, so leaving either listener unset simply leaves the
     * matching views without click handlers.
     */
    lateinit var mOnItemClickListener: ItemClickListener
    lateinit var mOnItemChildClickListener: ItemViewClickListener

    /**
     * Seconds shown in each row's hint text; defaults to 30.
     */
    private var countdownSeconds = 30

    override fun getItemCount(): Int {
        return dataList.size
    }
    var selectedPosition: Int = 0
        private set
    private fun select(position: Int) {
        this.selectedPosition = position
        //重绘
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once by ID so binding does not search the layout again.
     */
    open class CpdHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val iconView: ImageView = view.findViewById(R.id.item_iv_avatar)
        val titleView: TextView = view.findViewById(R.id.item_tv_title)
        val coinView: TextView = view.findViewById(R.id.item_tv_coin)
        val contentView:TextView = view.findViewById(R.id.item_tv_text)
        val actionButton: Button = view.findViewById(R.id.item_btn_submit)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val task = dataList[position]
        val holder = viewHolder as CpdHistoryViewHolder
        ImageLoader.loadImage(context, task.icon, holder.iconView, R.mipmap.ic_cpd, R.mipmap.ic_cpd)
        holder.titleView.text=(task.title)
        // A coin of 50 renders as "+50金币".
        holder.coinView.text= "+${task.coin}金币"
        holder.contentView.text= "打开应用体验${countdownSeconds}秒，返回领取"

        // States 1 to 4 map to four button labels; any other state leaves the label untouched.
        when (task.state) {
            1  -> {
                holder.actionButton.text="去试玩"
            }
            2  -> {
                holder.actionButton.text="立即领取"
            }
            3 -> {
                holder.actionButton.text="已完成"
            }
            4  -> {
                holder.actionButton.text="继续试玩"
            }

        }

        if (this::mOnItemClickListener.isInitialized) {
            viewHolder.itemView.setOnClickListener {//直接传递view参数
                dispatchItemClick(position,it)
            }
        }

        if (this::mOnItemChildClickListener.isInitialized) {
            // The button gets a click handler only while it is visible; otherwise any handler from
            // a previous binding is removed.
            if (viewHolder.actionButton.visibility == View.VISIBLE) {
                viewHolder.actionButton.setOnClickListener {//直接传递view参数
                    dispatchChildClick(position,it)
                }
            } else {
                viewHolder.actionButton.setOnClickListener(null)
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_task_recy_cpd_history,
            parent, false
        )
        return CpdHistoryItemViewHolder(view)
    }



    private fun dispatchItemClick(position: Int,view: View) {
        //记录点击position
        select(position)
        //item点击事件回调
        mOnItemClickListener.onItemClick(view, position)
    }

    private fun dispatchChildClick(position: Int, view: View) {
        //记录点击position
        select(position)
        //item子View点击事件回调
        mOnItemChildClickListener.onItemViewClick(view, position)
    }

    /**
     * 设置子Item点击事件
     *
     * @param listener
     */
    fun setOnItemChildClickListener(listener: ItemViewClickListener) {
        this.mOnItemChildClickListener = listener
    }

    /**
     * Changes no visible row until rows are bound again, since no notify call is made.
     */
    fun setCountdownSeconds(seconds: Int) {
        this.countdownSeconds = seconds
    }
}
