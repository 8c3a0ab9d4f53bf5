/*
 * Shows a centered, content-width dialog describing a download task. Unlike the other dialogs it
 * does not call setCancelable(false), so the platform's default cancel behavior applies. The
 * constructor binds the views and wires only the download button to the listener. The caller then
 * fills the texts and avatar through setData, and setData has to be called before the dialog shows
 * any task data.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.seltalia.joypark.R

import lib.common.android.util.ImageLoader

class TaskCpdDialog(context: Context, listener: DialogListener) : Dialog(context, R.style.dialog) {
    private val lp: WindowManager.LayoutParams
    private val tvTitle: TextView
    private val tvText1: TextView
    private val tvText2: TextView
    private val ivAvatar: ImageView
    private val tvInfo: TextView
    private val tvDownload: TextView

    init {
        setContentView(R.layout.dialog_task)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        // The width wraps the content, unlike the full-width dialogs.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // 添加动画
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        tvTitle = findViewById(R.id.dialog_tv_title)
        tvText1 = findViewById(R.id.dialog_tv_text1)
        tvText2 = findViewById(R.id.dialog_tv_text2)
        ivAvatar = findViewById(R.id.dialog_iv_avatar)
        tvInfo = findViewById(R.id.dialog_tv_info)
        tvDownload = findViewById(R.id.dialog_btn_download)
        tvDownload.setOnClickListener(listener)
    }
    /**
     * tryTime above 0 selects the try-for-N-seconds text, so tryTime=30 mentions 30 seconds. Zero
     * or below falls back to a plain download-for-coins text. rewardCount is shown with a plus
     * sign, so 50 becomes +50.
     */
    fun setData(title:String?,info:String?,avatarUrl:String?,tryTime:Int,rewardCount:Int){
        if (tryTime>0){
            tvText1.text = "下载并试玩${tryTime}秒"
        }else{
            tvText1.text = "下载领取金币"
        }
        tvText2.text ="+${rewardCount}金币"
        tvTitle.text = title
        ImageLoader.loadImage(context,avatarUrl,ivAvatar)
        tvInfo.text = info
    }

}
