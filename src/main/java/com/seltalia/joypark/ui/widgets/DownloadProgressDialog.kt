/*
 * Shows a centred, full-width modal that reports download progress as text and offers a close
 * icon. The window layout is set once, at construction. Callers then push updates through
 * setProgress. Tapping the close icon clears the app cache and dismisses the dialog. Back presses
 * and outside touches do not close it.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import lib.common.app.utils.click.FastClickUtils
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.utils.CacheUtils
import com.seltalia.joypark.utils.ViewUtils

/**
 * 弹框 用来展示下载进度
 */
class DownloadProgressDialog(context: Context) : Dialog(context, R.style.dialog), View.OnClickListener {
    private var tvDownloadProgress: TextView? = null

    init {
        setContentView(R.layout.dialog_download_progress)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so it never reaches the dialog's default
        // handling; other keys return false and pass through.
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        findViewById<ImageView>(R.id.iv_download_quit).setOnClickListener(this)
        tvDownloadProgress = findViewById(R.id.tv_download_progress)
    }

    override fun onClick(v: View) {
        // Taps that FastClickUtils reports as too quick, checked against the view id, are ignored.
        if (FastClickUtils.isFastClick(v.id)) {
            return
        }
        if (v.id == R.id.iv_download_quit) {

            // The cache is cleared through the application context, and this happens before the
            // dialog is dismissed.
            CacheUtils.clearCache(WenshuApplication.getContext())

            dismiss()
        }
    }

    /**
     * The ?. call leaves the text alone if the view lookup returned null; the number format comes
     * from ViewUtils.formatProgress.
     */
    fun setProgress(progress: Int, total: Int) {
        tvDownloadProgress?.text = "正在下载  ${ViewUtils.formatProgress(progress, total)}"
    }
}
