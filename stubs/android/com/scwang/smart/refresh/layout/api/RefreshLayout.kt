// Stand-in for SmartRefreshLayout's RefreshLayout interface (see SmartRefreshLayout.kt beside it).
package com.scwang.smart.refresh.layout.api

/**
 * Declares only the two finishRefresh overloads, while the library's RefreshLayout also declares
 * finishLoadMore, autoRefresh and many setters.
 */
interface RefreshLayout {
    fun finishRefresh(): RefreshLayout
    fun finishRefresh(success: Boolean): RefreshLayout
}
