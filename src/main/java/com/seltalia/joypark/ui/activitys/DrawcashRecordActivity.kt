/*
 * Shows the user's withdrawal records in a pull-to-refresh list. initData sets the title and back
 * icon and registers the refresh listener. It then creates the adapter over the records list and
 * requests the data. Each response with status 200 replaces the list with data.records and
 * refreshes the adapter. Other statuses and errors only finish the refresh as failed.
 */
package com.seltalia.joypark.ui.activitys

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.seltalia.joypark.R
import com.seltalia.joypark.adapter.DrawcashRecordAdapter
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.DrawcashRecordBean
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.library.net.neterror.BaseSubscriber
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_drawcash_record.*

class DrawcashRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    override fun isTitleBarShown(): Boolean = false

    // Holds DrawcashRecordBean.RecordsBean rows. It is given to DrawcashRecordAdapter and refilled
    // in place on each successful load.
    private val records: MutableList<DrawcashRecordBean.RecordsBean> = mutableListOf()
    private var adapter: DrawcashRecordAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_drawcash_record

    override fun initData() {
        tv_title.text = "提现记录"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)

        srl_drawcash.setOnRefreshListener(this)

        setupRecyclerView()

        loadRecords()
    }

    private fun setupRecyclerView() {
        // The divider takes mContext from BaseActivity, not this. The adapter is created after it
        // and bound right away.
        recy_drawcash.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        adapter = DrawcashRecordAdapter(this, records)
        recy_drawcash.adapter = adapter
    }

    // Called once from initData and again for each pull; the refresh indicator is finished on
    // success, on a non-200 status and on error.
    private fun loadRecords() {
        ApiManager.request(lifecycle)
            .call(ApiManager.apiService.getDrawcashRecords(), object : BaseSubscriber<BaseResponse<DrawcashRecordBean>>() {
                override fun onNext(baseResponse: BaseResponse<DrawcashRecordBean>) {
                    if (baseResponse.status == 200) {
                        srl_drawcash.finishRefresh(true)
                        // Old rows are cleared first, so a result with zero records leaves an
                        // empty list rather than the previous one.
                        records.clear()
                        records.addAll(baseResponse.data.records)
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
