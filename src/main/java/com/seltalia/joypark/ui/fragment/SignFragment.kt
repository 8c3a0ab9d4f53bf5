/*
 * Drives a daily check-in screen. onResume asks SignPresenter for the sign-in state, and
 * showSignMsg fills the button, the remaining-days hint, a reward list and a seven-column week
 * grid from the returned SignMsgBean. Tapping the sign button opens RedAwardActivity with today's
 * reward count. Tapping a list item whose status is set opens AwardActivity with that item's cash.
 * While the button is enabled it pulses; the pulse is stopped on pause, and the presenter is
 * attached in initData and detached in onDestroy.
 */
package com.seltalia.joypark.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.login.presenter.SignPresenter
import com.seltalia.joypark.mvp.view.SignView
import com.seltalia.joypark.mvp.model.SignMsgBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import com.seltalia.joypark.adapter.SignInAdapter
import com.seltalia.joypark.adapter.SignListAdapter

class SignFragment : BaseFragment(), SignListAdapter.OnSignClickListener, SignView, View.OnClickListener {

    private val presenter by lazy { SignPresenter() }
    private var adapter: SignListAdapter? = null
    private val listData = mutableListOf<SignMsgBean.ListDTO>()
    /**
     * Cached by showSignMsg and null until the first load; while it is null, onClick sends neither
     * a coin nor a coupon count.
     */
    private var todayMsg: SignMsgBean.TodayMsg? = null
    private var pulseAnimation: YoYo.YoYoString? = null
    /**
     * Kept so stopPulse can cancel the delayed start if it has not fired yet.
     */
    private var pulseStarter: Runnable? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_main_sign
    }

    override fun initData() {
        presenter.attachView(this)
        requireView().findViewById<Button>(R.id.btnSign).setOnClickListener(this)
        // The adapter shares the listData instance, which showSignMsg later clears and refills in
        // place.
        adapter = SignListAdapter(mContext, listData)
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .setAdapter(adapter)

        adapter?.setListener(this)

    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including when returning from the award activities this
        // fragment opens.
        presenter.loadSignMsg()
    }

    /**
     * Hiding or showing a fragment does not by itself trigger onPause or onResume, so they are
     * called here by hand: hiding stops the pulse, and showing reloads the sign data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        stopPulse()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        listData.clear()
        adapter = null
        todayMsg = null
        presenter.detachView()
    }




    override fun onSignClick(bean: SignMsgBean.ListDTO) {
        // Items whose isStatus is false ignore the tap. unitId is concatenated onto a string, so
        // it is passed as text.
        if (bean.isStatus) {
            val bundle = Bundle()
            bundle.putString(
                "main_carrier_type",
                "WITHDRAWAL_SIGN_SUCCEED"
            )
            bundle.putString("mUnitId", "" + bean.unitId)
            bundle.putDouble("mCash", bean.cash)
            val intent = Intent(context, AwardActivity::class.java)
            intent.putExtras(bundle)
            ExpressAdManager.setCarrier("")
            startActivity(
                intent
            )
        }
    }

    override fun showSignMsg(signMsg: SignMsgBean) {
       // Drops a response that arrives after the host activity is gone or finishing.
       if (activity ==null || activity!!.isFinishing) return
        todayMsg = signMsg.todayMsg
        requireView().findViewById<Button>(R.id.btnSign).text = signMsg.buttonText
        // The remaining days are 365 minus complete; for example, complete = 12 shows 353.
        requireView().findViewById<TextView>(R.id.tv_sign_hint).text = "还需连续签到${365 - signMsg.complete}天，直接到账"
        requireView().findViewById<Button>(R.id.btnSign).isEnabled = signMsg.isButttonStatus
        // 添加鼓励特效（当按钮可用时）

        if (signMsg.isButttonStatus) {
            // startPulse calls stopPulse first, so repeated loads never stack two animations.
            startPulse(requireView().findViewById<Button>(R.id.btnSign))
        }
        // Refilling in place keeps the adapter's list reference valid; the list passed to setData
        // is that same instance.
        listData.clear()
        listData.addAll(signMsg.list)
        adapter?.setData(listData)
        adapter?.notifyDataSetChanged()
        // 设置7天签到列表
        setupWeekList(signMsg)
    }

    private fun setupWeekList(signMsg: SignMsgBean) {
        // A new 7-column GridLayoutManager and a new SignInAdapter are built on every load, fed
        // with weekMsg and weekComplete.
        requireView().findViewById<RecyclerView>(R.id.rv_sign_list).layoutManager =
            GridLayoutManager(mContext, 7)
        requireView().findViewById<RecyclerView>(R.id.rv_sign_list).adapter =
            SignInAdapter(mContext, signMsg.weekMsg,signMsg.weekComplete)

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSign -> {
                // The ad is preloaded before RedAwardActivity opens.
                AdManager2.getInstance().preloadAd(activity, "SENCEFULL_PRE")
                val bundle = Bundle()
                todayMsg?.run {
                    // type 0 puts count under "main_cur_coin", and any other type puts it under
                    // "main_cur_coupons"; for example, type 1 with count 50 sends main_cur_coupons
                    // = 50.
                    if (type == 0) {
                        bundle.putInt("main_cur_coin", count)
                    } else {
                        bundle.putInt("main_cur_coupons", count)
                    }
                }
                bundle.putString(
                    "main_carrier_type",
                    "SIGN"
                )
                openActivity(
                    RedAwardActivity::class.java,
                    bundle
                )
            }
        }
    }
    // 添加鼓励特效（按钮脉冲动画）
     private fun startPulse(view: View) {
        stopPulse() // 避免重复启动
        // pulseAnimation is set only when the delayed runnable fires, 200 ms later; stopPulse
        // drops a runnable still waiting.
        pulseStarter = Runnable {
            // The pulse cycles every 1000 ms without end until stopPulse calls stop on the
            // returned handle.
            pulseAnimation = YoYo.with(Techniques.Pulse)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(view)
        }
        view.postDelayed(pulseStarter,200)
    }

    private fun stopPulse() {
        getView()?.removeCallbacks(pulseStarter)
        pulseAnimation?.stop()
        // Clearing the handle means a later stopPulse with no running animation does nothing.
        pulseAnimation = null
    }


}
