/*
 * Callback for a click on a child view inside an item, with the item's data position.
 */
package com.seltalia.joypark.withdraw.adapter.listener

import android.view.View

interface ItemViewClickListener {
    /**
     * ViewHolder的item子view监听回调
     * @param childView item的子view
     * @param position  当前clickview的数据位置
     */
    fun onItemViewClick(childView: View, position: Int)
}
