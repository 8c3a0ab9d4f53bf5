/*
 * Shows a list of PopupBean entries as one text button each and reports taps to a single optional
 * listener by adapter position. The listener is set through setOnItemClickListener and read when a
 * tap happens, so it can be set after the rows are bound.
 */
package com.seltalia.joypark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R

class PopupAdapter(
    val context: Context, val data: List<PopupBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal class PopupViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val itemBtn: TextView = rootView.findViewById(R.id.item_btn)

    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.itemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val popupViewHolder = holder as PopupViewHolder
        // The button is enabled only when the entry's isSelected is true, so other entries are
        // drawn disabled, and a disabled button ignores taps.
        popupViewHolder.itemBtn.isEnabled = data[position].isSelected
        popupViewHolder.itemBtn.text = data[position].text
        popupViewHolder.itemBtn.setOnClickListener {
            // Reports the position captured when the row was bound. Nothing is sent when no
            // listener has been set.
            itemClickListener?.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_popup, parent, false)

        return PopupViewHolder(view)
    }


}
