// Stand-in for BaseRecyclerViewAdapterHelper's BaseLoadMoreModule: the load-more footer row of an
// adapter and its state (loading, complete, end). A subclass makes and fills the footer view.
package com.chad.library.adapter.base.module

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter

abstract class BaseLoadMoreModule(private val baseQuickAdapter: BaseQuickAdapter<*, *>) {

    enum class Status { Complete, Loading, End }

    var loadMoreStatus = Status.Complete
        private set

    val isLoading: Boolean
        get() = loadMoreStatus == Status.Loading

    /**
     * The footer row shows while this is on and the adapter has data.
     */
    var isEnableLoadMore = true
        set(value) {
            val had = hasLoadMoreView()
            field = value
            val has = hasLoadMoreView()
            if (had && !has) baseQuickAdapter.notifyItemRemoved(loadMoreViewPosition())
            else if (!had && has) baseQuickAdapter.notifyItemInserted(loadMoreViewPosition())
        }

    fun hasLoadMoreView(): Boolean = isEnableLoadMore && baseQuickAdapter.data.isNotEmpty()

    /**
     * Counts only the data rows, whereas the library also adds the header and footer rows and
     * gives -1 while an empty view shows.
     */
    fun loadMoreViewPosition(): Int = baseQuickAdapter.data.size

    fun loadMoreToLoading() = setStatus(Status.Loading)

    fun loadMoreComplete() = setStatus(Status.Complete)

    /**
     * No more pages: the footer says so.
     */
    fun loadMoreEnd() = setStatus(Status.End)

    private fun setStatus(status: Status) {
        loadMoreStatus = status
        if (hasLoadMoreView()) baseQuickAdapter.notifyItemChanged(loadMoreViewPosition())
    }

    abstract fun createLoadMoreView(parent: ViewGroup): View

    abstract fun convertLoadMoreView(view: View, status: Status)
}
