/*
 * Shows one of two child video fragments inside fragment_container and swaps them with a two-tab
 * XTabLayout. initView adds ShortVedioFragment straight away and records it in currentFragment,
 * which switchFragment needs because it hides currentFragment before showing the target.
 * DrawVideoFragment is created only when tab 1 is first selected. After the first add, switching
 * only hides and shows, so both child fragments stay in the child FragmentManager. onHiddenChanged
 * passes this fragment's hidden state on to the second fragment only while tab 1 is selected.
 */
package com.seltalia.joypark.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.androidkun.xtablayout.XTabLayout
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.fragment.base.BaseFragment

class MainVideoFragment : BaseFragment(), XTabLayout.OnTabSelectedListener {

    private var currentFragment: Fragment? = null
    private var shortVideoFragment: Fragment? = null
    private var smallVideoFragment: Fragment? = null
    /**
     * Position of the tab last handled by onTabSelected. onHiddenChanged reads it to decide
     * whether the second fragment gets the hidden callback.
     */
    private var selectedTabIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_mainvedio
    }

    override fun initData() {
        initView()
    }

    private fun initView() {
        // Always show 短视频
        if (shortVideoFragment == null) {
            shortVideoFragment = ShortVedioFragment()
        }
        // The first fragment is added without a tag. When tab 0 is selected later,
        // findFragmentByTag finds nothing, but isAdded is true, so switchFragment takes the show
        // branch instead of adding the fragment a second time.
        shortVideoFragment?.let {
            if (!it.isAdded) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.fragment_container, it)
                    .commitAllowingStateLoss()
                currentFragment = shortVideoFragment
            }
        }

        // Tab order matters: the tab added first is position 0 (short video) and the second is
        // position 1 (draw video), matching the cases in onTabSelected.
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).setxTabDisplayNum(2)
        // Set up tabs
        var tab = requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).newTab()
        tab.setText("")
        var tab2 = requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).newTab()
        tab2.setText("")

            requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).addTab(tab)
            requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).addTab(tab2)

        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).addOnTabSelectedListener(this)
    }

    private fun switchFragment(manager: FragmentManager, target: Fragment, tag: String) {
        // Selecting the tab that is already showing does nothing, so the same fragment is never
        // hidden and shown again.
        if (currentFragment == target) return
        val transaction = manager.beginTransaction()
        // Example: the first time tab 1 is selected, the fragment is neither added nor found under
        // its tag, so it is added with that tag. On later selections it is already added and is
        // only shown. commitAllowingStateLoss lets the switch commit even after the host's state
        // has been saved.
        if (!target.isAdded && manager.findFragmentByTag(
                tag
            ) == null
        ) {
            transaction.hide(currentFragment!!).add(R.id.fragment_container, target, tag)
                .commitAllowingStateLoss()
        } else {
            transaction.hide(currentFragment!!).show(target).commitAllowingStateLoss()
        }
        currentFragment = target
    }

    override fun onTabUnselected(tab: XTabLayout.Tab) {
    }

    override fun onTabReselected(tab: XTabLayout.Tab) {
    }

    override fun onTabSelected(tab: XTabLayout.Tab) {
        tab.let {
            // A position other than 0 or 1 switches nothing, but it is still stored in
            // selectedTabIndex below.
            when (it.position) {
                0 -> {
                    if (shortVideoFragment == null) {
                        shortVideoFragment = ShortVedioFragment()
                    }
                    switchFragment(
                        childFragmentManager, shortVideoFragment!!, "FRAGMENT_TAG_SHORT_VEDIO"
                    )
                }

                1 -> {
                    if (smallVideoFragment == null) {
                        smallVideoFragment = DrawVideoFragment()
                    }
                    switchFragment(
                        childFragmentManager, smallVideoFragment!!, "FRAGMENT_TAG_SMALL_VEDIO"
                    )
                }
            }
            selectedTabIndex = it.position
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun selectFirstTab() {
            // Selecting tab 0 this way goes through onTabSelected, so it switches back to the
            // short-video fragment unless that is already showing.
            val tabLayout = requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio)
            val tab = tabLayout.getTabAt(0)
            tab?.select()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Only the second fragment receives the forwarded hidden state, and only while it is the
        // selected tab.
        if (selectedTabIndex == 1) {
            smallVideoFragment?.onHiddenChanged(hidden)
        }
        super.onHiddenChanged(hidden)
    }


}
