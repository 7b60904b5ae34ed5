// Stand-in for BaseRecyclerViewAdapterHelper's LoadMoreModule: an adapter implementing it gets the
// load-more module this method makes, and with it a load-more footer row.
package com.chad.library.adapter.base.module

import com.chad.library.adapter.base.BaseQuickAdapter

interface LoadMoreModule {
    /**
     * No default body, unlike the library.
     */
    fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule
}
