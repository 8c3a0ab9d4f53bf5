/*
 * Lists TzTaskBean tasks in two row kinds. Entries flagged isShCpd use a layout with an
 * ADContainer that receives the entry's coralAd, and the rest use a plain layout. Both holders
 * share the TaskViewHolder fields, so icon, title, coin reward and a state-dependent action button
 * are filled the same way. A row or button tap first records the tapped position in
 * selectedPosition and redraws every row. It then forwards to ItemClickListener or
 * ItemViewClickListener, which are lateinit fields wired only once assigned.
 */
package com.seltalia.joypark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.TzTaskBean
import com.seltalia.joypark.withdraw.adapter.listener.ItemClickListener
import com.seltalia.joypark.withdraw.adapter.listener.ItemViewClickListener
import com.tz.sdk.core.ui.ADContainer
import lib.common.android.util.ImageLoader

class TaskAdapter(private val dataList: List<TzTaskBean>, val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Position of the last tapped row or button. It starts at 0 and changes only through select.
     */
    var selectedPosition = 0
        private set
    lateinit var mOnItemClickListener: ItemClickListener
    lateinit var mOnItemChildClickListener: ItemViewClickListener
    /**
     * notifyDataSetChanged rebinds every row, not just the old and new selection.
     */
    private fun select(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }



    /**
     * View type 0 pairs with AdTaskViewHolder in onCreateViewHolder and 1 with CpdTaskViewHolder,
     * so the two methods must stay in step.
     */
    override fun getItemViewType(position: Int): Int {
        val taskModel = dataList[position]
        return if (taskModel.isShCpd) { //广告、自定义广告
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val taskModel = dataList[position]

        // AdTaskViewHolder extends TaskViewHolder, so after its ad model is set the same row goes
        // on through the common binding below.
        if (viewHolder is AdTaskViewHolder) {
            viewHolder.adContainer.setAdModel(taskModel.coralAd)
        }

        val holder = viewHolder as TaskViewHolder

        /*** 赋值 */
        ImageLoader.loadImage(context, taskModel.icon, holder.ivAvatar)

        holder.tvTitle.text = taskModel.title
        holder.tvCoin.text="+${taskModel.coin}金币"

        // States 0 through 4 each set a label and a background, and only state 0 uses the switch
        // background. Any other state changes neither, so a recycled holder keeps what its
        // previous binding set.
        when(taskModel.state){
            0 -> {
                holder.btnSubmit.text="立即下载"
                holder.btnSubmit.background=
                    ContextCompat.getDrawable(context,R.drawable.shape_btn_switch)

            }
            1 -> {
                holder.btnSubmit.text="去试玩"
                holder.btnSubmit.background=
                    ContextCompat.getDrawable(context,R.drawable.shape_btn_gold_left)

            }
            2 -> {
                holder.btnSubmit.text="立即领取"
                holder.btnSubmit.background=
                    ContextCompat.getDrawable(context,R.drawable.shape_btn_gold_left)

            }
            3 -> {
                holder.btnSubmit.text="已完成"
                holder.btnSubmit.background=
                    ContextCompat.getDrawable(context,R.drawable.shape_btn_gold_left)

            }
            4 -> {
                holder.btnSubmit.text="继续试玩"
                holder.btnSubmit.background=
                    ContextCompat.getDrawable(context,R.drawable.shape_btn_gold_left)

            }
        }
        // Click handlers are attached only once the listener field has been assigned. Rows bound
        // before that have no handler until they are bound again.
        if (::mOnItemClickListener.isInitialized) {
            holder.itemView.setOnClickListener {
                select(position);
                mOnItemClickListener.onItemClick(it,position)
            }
        }

        if (::mOnItemChildClickListener.isInitialized) {
            // The button handler is set only while the button is visible and is cleared otherwise,
            // so a hidden button on a recycled holder drops its old handler.
            if (holder.btnSubmit.visibility == View.VISIBLE) {
                holder.btnSubmit.setOnClickListener {
                    select(position);
                    mOnItemChildClickListener.onItemViewClick(it,position)
                }
            } else {
                holder.btnSubmit.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            AdTaskViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_task_recy, parent, false)
            )
        } else {
            CpdTaskViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_task_recy_cpd, parent, false)
            )
        }
    }

    open class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(R.id.item_iv_avatar)
        val tvTitle: TextView = view.findViewById(R.id.item_tv_title)
        val tvCoin: TextView = view.findViewById(R.id.item_tv_coin)
        val tvText: TextView = view.findViewById(R.id.item_tv_text)
        val btnSubmit: Button = view.findViewById(R.id.item_btn_submit)
    }

    inner class AdTaskViewHolder(view: View) : TaskViewHolder(view) {
        val adContainer: ADContainer = view.findViewById(R.id.ad_container)
    }

    inner class CpdTaskViewHolder(view: View) : TaskViewHolder(view)



    fun setOnItemChildClickListener(onItemChildClickListener:  ItemViewClickListener) {
        this.mOnItemChildClickListener = onItemChildClickListener
    }


}
