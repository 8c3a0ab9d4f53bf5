/*
 * Base screen that forwards toasts to ToastUtils and reuses a single progress dialog for loading.
 * The dialog is dismissed when the screen is destroyed.
 */
package com.seltalia.joypark.ui.activitys.base

import android.app.ProgressDialog
import android.content.Context
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.library.base.BaseAppCompatActivity

/** The app's screens: the base template plus the toast and loading dialog that presenters drive. */
abstract class BaseActivity : BaseAppCompatActivity() {

    /**
     * Created on the first showLoading and reused after that; null until then.
     */
    private var loadingDialog: ProgressDialog? = null

    val mContext: Context
        get() = this

    val baseApplication: WenshuApplication
        get() = application as WenshuApplication

    fun showToast(msg: String?) = ToastUtils.show(msg)

    fun showLoading(msg: String?) = showLoading(msg, true)

    fun showLoading(msg: String?, cancelable: Boolean) {
        // Showing a dialog on a finishing activity is skipped, since its window is going away.
        if (isFinishing) return
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(msg)
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        hideLoading()
        super.onDestroy()
    }
}
