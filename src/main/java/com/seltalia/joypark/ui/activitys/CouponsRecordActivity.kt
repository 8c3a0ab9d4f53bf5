/*
 * Lists coupon records in a pull-to-refresh list, using CouponAdapter and getCouponRecords. The
 * flow is the same as the coin records screen. initData sets up the title bar, refresh listener
 * and adapter, then loads once. A status of 200 swaps in the new list; anything else, or an error,
 * just ends the refresh as failed.
 */
package com.seltalia.joypark.ui.activitys

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.seltalia.joypark.R
import com.seltalia.joypark.adapter.CouponAdapter
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.GoldRecordBean
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.library.net.neterror.BaseSubscriber
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_coupons_record.*

class CouponsRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    override fun isTitleBarShown(): Boolean = false

    // Items use the GoldRecordBean.ListBean shape because getCouponRecords answers with a
    // GoldRecordBean. This list is passed to the adapter and refilled in place by loadRecords.
    private val records: MutableList<GoldRecordBean.ListBean> = mutableListOf()
    private var adapter: CouponAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_coupons_record

    override fun initData() {
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        tv_title.text = "提现券"
        iv_left_icon.setOnClickListener(this)

        srl_drawcash.setOnRefreshListener(this)

        // Done before loadRecords so the adapter exists when the first response calls
        // notifyDataSetChanged on it.
        setupRecyclerView()

        loadRecords()
    }

    private fun setupRecyclerView() {
        adapter = CouponAdapter(this, records)
        recy_drawcash.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recy_drawcash.adapter = adapter
    }

    private fun loadRecords() {
        ApiManager.request(lifecycle)
            .call(ApiManager.apiService.getCouponRecords(), object : BaseSubscriber<BaseResponse<GoldRecordBean>>() {
                override fun onNext(t: BaseResponse<GoldRecordBean>) {
                    // Only status 200 counts as success. On any other status the rows shown stay
                    // unchanged and the indicator reports failure.
                    if (t.status == 200) {
                        srl_drawcash.finishRefresh(true)
                        // Clear then addAll, so each load replaces the contents rather than adding
                        // to them.
                        records.clear()
                        records.addAll(t.data.list)
                        adapter?.notifyDataSetChanged()
                    } else {
                        srl_drawcash.finishRefresh(false)
                    }
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    srl_drawcash.finishRefresh(false)
                }
            })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadRecords()
    }
}
