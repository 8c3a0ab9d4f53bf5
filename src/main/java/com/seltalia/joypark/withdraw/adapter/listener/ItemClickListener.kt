package com.seltalia.joypark.withdraw.adapter.listener

import android.view.View

/**
 * 监听ViewHolder的item点击
 **/
interface ItemClickListener {
    /**
     * @param itemView item整栏布局
     * @param position 整个大布局的item位置
     */
    fun onItemClick(itemView: View, position: Int)
}
