/*
 * An adapter implementing this interface gets QBaseLoadMoreModule as its load-more module,
 * replacing the factory method inherited from LoadMoreModule.
 */
package com.qiniu.qbaseframe.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule

interface QLoadMoreModule:LoadMoreModule {

    //使用自己的module，继承QBaseLoadMoreModule，设置布局资源
    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        // A new module is built for the adapter passed in on each call.
        return QBaseLoadMoreModule(baseQuickAdapter)
    }
}
