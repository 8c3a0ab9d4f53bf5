/*
 * Adds one more hook to BaseFragment.
 */
package com.seltalia.joypark.ui.fragment.base

import android.os.Bundle
import android.view.View

/** A [BaseFragment] whose list is set up in [onViewReady], called once after [initData]. */
abstract class BaseListFragment : BaseFragment() {

    open fun onViewReady() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Calling super first runs initData before onViewReady.
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }
}
