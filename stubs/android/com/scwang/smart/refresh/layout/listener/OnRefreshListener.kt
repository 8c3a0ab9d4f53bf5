// Stand-in for SmartRefreshLayout's refresh listener (see SmartRefreshLayout.kt).
package com.scwang.smart.refresh.layout.listener

import com.scwang.smart.refresh.layout.api.RefreshLayout

interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
