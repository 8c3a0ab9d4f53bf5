/*
 * Shows a centered, wrap-content dialog that presents one CoralAD as a download task with a coin
 * reward. The constructor inflates the layout, applies the window attributes and binds every view,
 * so setData can be called at any point afterwards to fill the texts, load the icon and pass the
 * ad to the container. dismiss clears the container reference, and after that setData no longer
 * reaches the container.
 */
package com.seltalia.joypark.ui.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.joypark.R
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.core.ui.ADContainer
import lib.common.android.util.ImageLoader

class TaskDialog : Dialog {

    private val lp: WindowManager.LayoutParams
    private val tvTitle: TextView
    private val tvText1: TextView
    private val tvText2: TextView
    private val ivAvatar: ImageView
    private val tvInfo: TextView
    private val tvDownload: TextView
    /**
     * Nullable and used only through safe calls, so if the cast at construction gives null,
     * setData simply skips the ad model.
     */
    private var adContainer : ADContainer? = null

    constructor(context: Context) : super(context, R.style.dialog) {
        setContentView(R.layout.dialog_task)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp

        tvTitle = findViewById<View>(R.id.dialog_tv_title) as TextView
        tvText1 = findViewById<View>(R.id.dialog_tv_text1) as TextView
        tvText2 = findViewById<View>(R.id.dialog_tv_text2) as TextView
        ivAvatar = findViewById<View>(R.id.dialog_iv_avatar) as ImageView
        tvInfo = findViewById<View>(R.id.dialog_tv_info) as TextView
        tvDownload = findViewById<View>(R.id.dialog_btn_download) as TextView
        adContainer = findViewById<View>(R.id.ad_container) as ADContainer?
    }

    override fun dismiss() {
        super.dismiss()
        if (adContainer != null) {
            adContainer = null
        }
    }

    @SuppressLint("SetTextI18n")
    fun setData(data: CoralAD, duration : Int, coin: Int){
        // A duration of 30 gives the 30-second trial text. A duration of 0 or a negative value
        // falls back to the plain download text.
        if (duration > 0) {
            tvText1.text = "下载并试玩${duration}秒"
        } else {
            tvText1.text = "下载领取金币"
        }
        // The coin count is inserted as it is, so 50 becomes "+50金币".
        tvText2.text = "+${coin}金币"
        tvTitle.text = data.title
        ImageLoader.loadImage(context, data.icon, ivAvatar)
        tvInfo.text = data.description

        adContainer?.setAdModel(data)
    }

}
