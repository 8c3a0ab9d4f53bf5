/*
 * Drops rapid repeat taps before the subclass sees them, so subclasses implement onViewClick
 * instead of overriding onClick.
 */
package com.library.base.core.listener

import android.view.View
import lib.common.app.utils.click.FastClickUtils

/** A click listener that passes a click on to [onViewClick] unless it repeats a tap too fast. */
abstract class BaseClickListener : View.OnClickListener {
    abstract fun onViewClick(view: View?)

    override fun onClick(v: View?) {
        // The view's id keys the repeat check; a null view passes a null id.
        if (FastClickUtils.isFastClick(v?.id)) return
        onViewClick(v)
    }
}
