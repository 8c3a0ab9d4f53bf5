// Stand-in for the content SDK's short-video draw feed (the vendor AAR is not available). No content is
// fetched: the draw widget is a fragment that shows a plain placeholder view.
package com.bytedance.sdk.dp

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

object DPSdk {
    fun factory() = IDPWidgetFactory()
}

class IDPWidgetFactory {
    fun createDraw(params: DPWidgetDrawParams): IDPWidget = object : IDPWidget {
        override var fragment: Fragment? = DPDrawFragment()

        override fun destroy() {
            fragment = null
        }
    }
}

interface IDPWidget {
    val fragment: Fragment?
    fun destroy()
}

/** The draw feed's page: a plain placeholder in place of the videos. */
class DPDrawFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = "Video"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        }
}

class DPWidgetDrawParams private constructor() {
    companion object {
        fun obtain() = DPWidgetDrawParams()
    }

    /**
     * Every setter returns this and drops its argument. The draw and ad listeners are therefore
     * never called, unlike in the SDK, which reports page changes and video and ad events through
     * them.
     */
    fun searchLayoutTopMargin(dp: Int) = this
    fun hideClose(hide: Boolean, listener: View.OnClickListener?) = this
    fun adListener(listener: IDPAdListener) = this
    fun listener(listener: IDPDrawListener) = this
}

enum class DPPageState { LOADING, NORMAL }

abstract class IDPAdListener {
    open fun onDPAdPlayStart(map: MutableMap<String, Any>?) {}
    open fun onDPAdPlayContinue(map: MutableMap<String, Any>?) {}
    open fun onDPAdPlayPause(map: MutableMap<String, Any>?) {}
    open fun onDPAdPlayComplete(map: MutableMap<String, Any>?) {}
    open fun onDPAdClicked(map: MutableMap<String, Any>?) {}
    open fun onDPAdShow(map: MutableMap<String, Any>?) {}
    open fun onDPAdRequest(map: MutableMap<String, Any>?) {}
    open fun onDPAdRequestSuccess(map: MutableMap<String, Any>?) {}
    open fun onDPAdRequestFail(code: Int, message: String?, map: MutableMap<String, Any>?) {}
    open fun onDPAdFillFail(map: MutableMap<String, Any>?) {}
}

abstract class IDPDrawListener {
    open fun onDPPageChange(position: Int) {}
    open fun onDPVideoPlay(data: MutableMap<String, Any>?) {}
    open fun onDPVideoPause(data: MutableMap<String, Any>?) {}
    open fun onDPVideoContinue(data: MutableMap<String, Any>?) {}
    open fun onDPVideoOver(data: MutableMap<String, Any>?) {}
    open fun onDPVideoCompletion(data: MutableMap<String, Any>?) {}
    open fun onDPRequestSuccess(data: MutableList<MutableMap<String, Any>>?) {}
    open fun onDPRequestFail(code: Int, msg: String?, data: MutableMap<String, Any>?) {}
    open fun onDPRefreshFinish() {}
    open fun onDPPageStateChanged(state: DPPageState?) {}
}
