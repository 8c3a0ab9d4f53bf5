/*
 * Base fragment that inflates its layout without attaching it to the container. It calls initData
 * once the view exists and onFirstVisible on the first resume while shown. Toasts, loading and
 * navigation are forwarded to the host activity only when that host is a BaseActivity; otherwise
 * these calls do nothing.
 */
package com.seltalia.joypark.ui.fragment.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.ui.activitys.base.BaseActivity

/**
 * The app's fragments: inflates [getLayoutId], runs [initData] once the view exists and
 * [onFirstVisible] the first time the fragment resumes while shown. Toasts, the loading dialog and
 * opening screens go through the hosting [BaseActivity].
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set in onAttach; because it is lateinit, reading it before attach throws.
     */
    protected lateinit var mContext: Context
    /**
     * Set once onFirstVisible has run and never reset, so the hook runs once per fragment
     * instance, even if the view is recreated.
     */
    private var firstVisibleDone = false

    abstract fun getLayoutId(): Int

    open fun initData() {}

    open fun onFirstVisible() {}

    val baseApplication: WenshuApplication
        get() = requireActivity().application as WenshuApplication

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment, such as a tab not on screen, waits. Its hook fires on the first later
        // resume while visible, because only onResume checks this; becoming shown without a resume
        // does not trigger it.
        if (!firstVisibleDone && !isHidden && view != null) {
            firstVisibleDone = true
            onFirstVisible()
        }
    }

    /** The manager for fragments inside this one's layout; null once this one is detached. */
    fun getSafeFragmentManager(): FragmentManager? = if (isAdded) childFragmentManager else null

    /**
     * Null when the fragment is detached or hosted by another kind of activity, which turns the
     * forwarding calls below into no-ops.
     */
    private val host: BaseActivity? get() = activity as? BaseActivity

    fun showToast(msg: String?) {
        host?.showToast(msg)
    }

    fun showLoading(msg: String?) {
        host?.showLoading(msg)
    }

    fun hideLoading() {
        host?.hideLoading()
    }

    fun openActivity(cls: Class<out Activity>, bundle: Bundle? = null) {
        host?.openActivity(cls, bundle)
    }
}
