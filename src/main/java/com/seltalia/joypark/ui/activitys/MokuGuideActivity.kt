/*
 * Shows a full-screen guide image with no title bar, with swipe-back enabled, entering with the
 * bottom transition. Tapping the image closes the screen. On every API level except 26 (O),
 * initData locks the screen to portrait before it attaches the click listener.
 */
package com.seltalia.joypark.ui.activitys

import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.library.base.BaseAppCompatActivity
import kotlinx.android.synthetic.main.activity_moku_guide.*

class MokuGuideActivity : BaseActivity(), View.OnClickListener {

    override fun isSwipeBackEnabled(): Boolean = true
    override fun isTitleBarShown(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_moku_guide

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.BOTTOM

    override fun initData() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initListener()
    }

    private fun initListener() {
        ivMokuGuide.setOnClickListener(this)
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish so that the exit animation replaces the default one. An
        // enter animation of 0 means the screen being revealed gets no animation.
        overridePendingTransition(0, R.anim.dialog_bottom_out)
    }

    override fun onClick(v: View?) {
        finish()
    }

}
