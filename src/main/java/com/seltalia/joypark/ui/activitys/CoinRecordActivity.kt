/*
 * Shows the user's coin records in a pull-to-refresh list. initData wires the back icon and the
 * refresh listener, binds the adapter to the records list, then fetches once, and each later pull
 * calls the same loadRecords. A response with status 200 replaces the list contents and notifies
 * the adapter. Any other status, or an error, only ends the refresh indicator as failed and leaves
 * the earlier rows on screen.
 */
package com.seltalia.joypark.ui.activitys

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.seltalia.joypark.R
import com.seltalia.joypark.adapter.GoldRecordAdapter
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.GoldRecordBean
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.library.net.neterror.BaseSubscriber
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_drawcash_record.*

class CoinRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    override fun isTitleBarShown(): Boolean = false

    // Backing list handed to the adapter; loadRecords clears and refills this same object and
    // never reassigns it.
    private val records: MutableList<GoldRecordBean.ListBean> = mutableListOf()
    private var adapter: GoldRecordAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_drawcash_record

    override fun initData() {
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        tv_title.text = "金币明细"
        iv_left_icon.setOnClickListener(this)

        srl_drawcash.setOnRefreshListener(this)

        setupRecyclerView()

        loadRecords()
    }

    private fun setupRecyclerView() {
        adapter = GoldRecordAdapter(this, records)
        recy_drawcash.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recy_drawcash.adapter = adapter
    }

    // Serves both the first load and every pull-to-refresh; each of the three outcomes closes the
    // refresh indicator so it does not keep spinning.
    private fun loadRecords() {
        ApiManager.request(lifecycle)
            .call(ApiManager.apiService.getGoldRecords(), object : BaseSubscriber<BaseResponse<GoldRecordBean>>() {
                override fun onNext(t: BaseResponse<GoldRecordBean>) {
                    if (t.status == 200) {
                        srl_drawcash.finishRefresh(true)
                        // Clearing before addAll makes a successful load replace the rows instead
                        // of appending, e.g. 5 old rows and 3 fetched leave 3.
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
