/*
 * Shows a one-off hint dialog on whichever activity is current, after a configured delay.
 * setConfig stores the enabled flag and delay that showHighTint checks. DelayTaskUtils.runDelayed
 * runs the wait, and a main-thread Handler then adds one more second before the dialog appears.
 */
package com.seltalia.joypark.manager

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View
import library.common.app.utils.AppManager
import com.seltalia.joypark.ui.widgets.DialogListener
import com.seltalia.joypark.ui.widgets.DialogUtils
import com.seltalia.tanzhi.util.task.DelayTaskUtils

class HighTaskManager private constructor() {

    private var enabled = false

    private var delay = 0


    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private val lazyInstance: Lazy<HighTaskManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HighTaskManager()
        }
        fun getLazyInstance(): HighTaskManager = lazyInstance.value
    }

    fun setConfig(enable: Boolean,delay : Int){
        this.delay = delay
        this.enabled = enable
    }


    fun showHighTint(){
        // A disabled config or a delay of zero or less means no dialog is scheduled.
        if(!enabled || delay <= 0){
            return
        }
        DelayTaskUtils.runDelayed(delay) {
            // Posts to the main looper with an extra 1000 ms, because the dialog must be created
            // on the UI thread.
            mainHandler.postDelayed({
                // The activity is looked up when the dialog fires, not when it was scheduled.
                val currentActivity = AppManager.getAppManager().currentActivity
                DialogUtils.showHighTint(currentActivity,object : DialogListener() {
                    override fun onClick(dialog: Dialog?, v: View) {
                        dialog?.dismiss()
                    }
                })
            },1000)
        }
    }
}
