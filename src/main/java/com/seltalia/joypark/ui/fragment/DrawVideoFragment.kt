/*
 * Hosts the SDK's draw video feed inside this fragment. initData first builds an IDPWidget through
 * AdWidgetManager with the two listeners above, then places the widget's own fragment into
 * R.id.frame_container. Hide and show changes and visibility hints are forwarded to that child
 * fragment, and the widget is destroyed together with this fragment.
 */
package com.seltalia.joypark.ui.fragment

import androidx.fragment.app.Fragment
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget
import com.seltalia.joypark.R
import com.seltalia.joypark.manager.AdWidgetManager
import com.seltalia.joypark.ui.fragment.base.BaseFragment

class DrawVideoFragment : BaseFragment() {
    private var widgetFragment: Fragment? = null
    private var widget: IDPWidget? = null
    /**
     * Must run before showWidgetFragment, which reads widget to obtain the fragment it inserts.
     */
    private fun initWidget() {
        // 通过 DPs 获取 DPWidget，对应获取视频 Tab 页面
        widget = AdWidgetManager.getInstance().createDrawWidget(
            DPWidgetDrawParams.obtain() //搜索框距顶部距离，单位dp
                .searchLayoutTopMargin(20) //隐藏关闭按钮
                .hideClose(true, null) //广告回调监听
                .adListener(DrawAdListener()) //视频回调监听
                .listener(DrawListener())
        )


    }

    private fun showWidgetFragment() {
        getSafeFragmentManager()?.beginTransaction()?.run {
            // 首次添加小视频页面，之后只做显示
            if (widgetFragment == null) {
                widgetFragment = widget?.fragment
                replace(R.id.frame_container, widgetFragment!!)
            } else {
                show(widgetFragment!!)
            }
            // Commits even after state has been saved, so the transaction is not rejected late in
            // the lifecycle, but it can be lost on restore.
            commitAllowingStateLoss()
        }

    }

    override fun getLayoutId(): Int =
        R.layout.fragment_main_video

    override fun initData() {
        initWidget()
        showWidgetFragment()
    }

    /**
     * Destroys the SDK widget after the fragment itself and then clears the reference, so any
     * later widget?. call does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        widget?.destroy()
        widget = null
    }

    /**
     * Hiding with show or hide does not pause a fragment, so onPause and onResume are called here
     * by hand once the child fragment has been told about the change.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        widgetFragment?.onHiddenChanged(hidden)
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        widgetFragment?.setUserVisibleHint(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
