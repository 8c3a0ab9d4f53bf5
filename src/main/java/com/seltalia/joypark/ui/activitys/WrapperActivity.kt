/*
 * Hosts one fragment in flWrapper, chosen by the wrapper_type extra. Value 3 hides layoutWrapper
 * and shows TurnTableFragment; value 4 shows the header with the sign-in title and SignFragment.
 * setupFragment relies on wrapperType having been read by readBundleExtras before initData runs.
 * The back arrow finishes the activity.
 */
package com.seltalia.joypark.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.fragment.SignFragment
import com.seltalia.joypark.ui.fragment.TurnTableFragment

class WrapperActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays 0 when the extra is missing or no bundle is given.
     */
    private var wrapperType = 0
    private var currentFragment: Fragment? = null

    override fun readBundleExtras(bundle: Bundle?) {
        super.readBundleExtras(bundle)
        bundle?.run {
            wrapperType = getInt("wrapper_type", 0)
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
    }

    override fun initData() {
        // The arrow is shown in both modes, though for type 3 the header layout it sits in may be
        // hidden.
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        setupFragment()
        initListener()
    }

    private fun setupFragment() {
        when (wrapperType) {
            3 -> {
                findViewById<View>(R.id.layoutWrapper).visibility = View.GONE
                currentFragment = TurnTableFragment()
            }
            4 -> {
                findViewById<View>(R.id.layoutWrapper).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "签到"
                currentFragment = SignFragment()
            }
        }

        // The fragment is added only if not already attached; after a recreate the fragment
        // manager has brought the earlier one back, and that one stays. commitAllowingStateLoss
        // lets the commit go through even after state has been saved.
        supportFragmentManager.findFragmentById(R.id.flWrapper)?.let { currentFragment = it }
        if (!currentFragment!!.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(R.id.flWrapper, currentFragment!!)
                .commitAllowingStateLoss()
        }

    }
    override fun isTitleBarShown(): Boolean = false
    override fun getLayoutId(): Int = R.layout.activity_wrapper
    /**
     * The back arrow is the only view registered with this listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
        }
    }
}
