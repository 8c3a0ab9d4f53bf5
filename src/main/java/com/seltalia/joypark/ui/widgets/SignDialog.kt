/*
 * Shows a sign-in dialog that back presses and outside touches cannot close, with an 8-cell grid.
 * The grid's content comes only from each cell's position and the number of days already signed.
 * Taps on the close icon and the sign button both go to the one DialogListener. The adapter keeps
 * no data list, so showing a new signDay needs a new adapter.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.seltalia.joypark.R

class SignDialog(context: Context, listener: DialogListener,signDay: Int) : Dialog(context, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_sign)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        findViewById<View>(R.id.iv_close).setOnClickListener (listener)
        findViewById<View>(R.id.tv_sign).setOnClickListener  (listener)
        val grid = findViewById<GridView>(R.id.grid_view)
        // A transparent selector removes the grid's default tap highlight.
        grid.setSelector(ColorDrawable(Color.TRANSPARENT))
        val gridAdapter = MyGridAdapter(signDay,context)
        grid.adapter = gridAdapter
    }

    /**
     * signDay counts signed days; every cell whose position is below it is drawn as signed.
     */
    class MyGridAdapter(val signDay: Int,val context:Context) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view:View
            // Recycled cells reuse the ViewHolder stored in the view's tag, so each branch below
            // must set both visibility and text again, or the state of a cell drawn earlier would
            // remain.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_gv_sign, null)
                holder = ViewHolder()
                holder.text = view.findViewById(R.id.tv)
                holder.text2 = view.findViewById(R.id.tv2)
                holder.img = view.findViewById(R.id.iv)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // Positions 6 and 7 are reward cells: the icon is hidden and the second text shows a
            // reward label. For example, with signDay=3, positions 0–2 read as signed, 3–5 show
            // days 4–6, position 6 shows day 7 and position 7 shows day 30. Position 7 counts as
            // signed only when signDay is 8 or more.
            if (position>=6){
                holder.img?.visibility = GONE
                holder.text2?.visibility = VISIBLE
                if (position==6){
                    holder.text2?.text = "现金\n红包"
                }else{
                    holder.text2?.text = "最高\n10元"
                }

                if (position<signDay){//已签
                    holder.text?.text =  "已签"
                }else{
                    if (position>=7){
                        holder.text?.text =  "第30天"
                    }else{
                        holder.text?.text =  "第${(position+1)}天"
                    }
                }
            }else{
                holder.img?.visibility = VISIBLE
                holder.text2?.visibility = GONE
                if (position<signDay){//已签
                    holder.img?.setImageResource(R.mipmap.ic_sign_unenable)
                    holder.text?.text =  "已签"
                }else{
                    holder.img?.setImageResource(R.mipmap.ic_sign_enable)
                    holder.text?.text =  "第${(position+1)}天"
                }
            }
            return view
        }

        override fun getItem(position: Int): Any?  = null

        /**
         * The cell count is fixed at 8, whatever signDay is.
         */
        override fun getCount(): Int =8

        /**
         * Cells are derived only from position and signDay, so no item object or id is supplied.
         */
        override fun getItemId(position: Int): Long = 0

        class ViewHolder {
            var img: ImageView? = null
            var text: TextView? = null
            var text2: TextView? = null
        }
    }
}
