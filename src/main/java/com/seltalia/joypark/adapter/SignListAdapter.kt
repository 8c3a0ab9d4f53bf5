/*
 * Renders sign-in streak goals as rows, each with a progress bar running from zero to the goal
 * length, a reward text and an action button. Button taps forward the row's ListDTO to an optional
 * OnSignClickListener. The list can be replaced through setData, and with a null list the adapter
 * shows no rows.
 */
package com.seltalia.joypark.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.SignMsgBean

class SignListAdapter(private var context: Context, private var signList: MutableList<SignMsgBean.ListDTO>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

     interface OnSignClickListener{

         fun onSignClick(msg: SignMsgBean.ListDTO)

     }

    private var listener: OnSignClickListener? = null

    fun setListener(listener: OnSignClickListener){
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return signList?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val signListViewHolder = holder as SignListViewHolder
        signList?.let {
            // The bar's range is the streak goal and its progress is the completed count. With max
            // 7 and complete 3 the bar is three sevenths full and the end label reads 7 with the
            // day suffix.
            signListViewHolder.progressBar.max = (it[position].max)
            signListViewHolder.progressBar.setProgress(it[position].complete)
            signListViewHolder.tvSignDay.text = "连续签到" + it.get(position).max + "天"
            signListViewHolder.tvStartDay.text = "0天"
            signListViewHolder.tvEndDay.text = "${it[position].max}天"
            // isStatus decides whether the button can be tapped, and buttonTest supplies its
            // label.
            signListViewHolder.btnOpen.isEnabled = it[position].isStatus
            signListViewHolder.btnOpen.text = it[position].buttonTest
            signListViewHolder.tvCash.text = it[position].text

            // The handler reads the entry from the list captured at bind time, at the position
            // captured then.
            signListViewHolder.btnOpen.setOnClickListener { v ->
                listener?.onSignClick(it[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.item_fragment_main_sign_list, parent, false)

        return SignListViewHolder(view)
    }

    /**
     * Only swaps the reference and calls no notify method, so rows already on screen change only
     * when the adapter is notified.
     */
    fun setData(list: MutableList<SignMsgBean.ListDTO>) {
        signList = list
    }

    private inner class SignListViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val tvCash: TextView = itemView.findViewById(R.id.tv_cash)
        val tvSignDay: TextView = itemView.findViewById(R.id.tv_sign_day)
        val tvStartDay: TextView = itemView.findViewById(R.id.tv_start_day)
        val tvEndDay: TextView = itemView.findViewById(R.id.tv_end_day)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pb)
        val btnOpen: Button = itemView.findViewById(R.id.btn_open)

    }
}
