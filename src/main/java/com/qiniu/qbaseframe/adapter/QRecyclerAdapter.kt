/*
 * Base list adapter that makes every row holder a QRecyclerViewHolder, and lets outside code reach
 * the base adapter's load-more and up-fetch modules and an optional empty view.
 */
package com.qiniu.qbaseframe.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.BaseUpFetchModule

/**
 * The project's list adapter: rows are QRecyclerViewHolders, and the MVI helpers drive its
 * load-more and up-fetch modules (null when the adapter has none) and its empty view.
 */
abstract class QRecyclerAdapter<T> : BaseQuickAdapter<T, QRecyclerViewHolder>() {

    /**
     * Shows the list's state when there are no rows; setEmptyViewStatus drives it.
     */
    var emptyView: IEmptyView? = null

    /**
     * A MutableList is shown as the same instance, any other list as a copy.
     */
    @JvmName("setNewInstanceList")
    fun setNewInstance(list: List<T>) {
        // The JVM name differs because List and MutableList both map to java.util.List, which
        // would clash with the inherited setNewInstance; a list kept as is shares the caller's
        // later edits with the adapter's rows.
        setNewInstance(if (list is MutableList<T>) list else list.toMutableList())
    }

    fun selfGetLoadMoreModule(): BaseLoadMoreModule? = loadMoreModule

    fun selfGetUpFetchModule(): BaseUpFetchModule? = upFetchModule

    /**
     * One of IEmptyView.REFRESHING, NETWORK_ERROR, NODATA, HIDE_LAYOUT.
     */
    fun setEmptyViewStatus(status: Int) {
        emptyView?.setStatus(status)
    }

    override fun createBaseViewHolder(view: View): QRecyclerViewHolder = QRecyclerViewHolder(view)
}
