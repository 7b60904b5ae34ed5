// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (the library is not served here):
// a RecyclerView adapter over a data list, with item clicks and, for an adapter implementing
// LoadMoreModule, a load-more footer row after the data rows.
package com.chad.library.adapter.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.BaseUpFetchModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.module.UpFetchModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    /**
     * This is null when the adapter does not implement LoadMoreModule, whereas BRVAH's
     * loadMoreModule property throws IllegalStateException in that case.
     */
    val loadMoreModule: BaseLoadMoreModule? =
        if (this is LoadMoreModule) this.addLoadMoreModule(this) else null

    val upFetchModule: BaseUpFetchModule? = if (this is UpFetchModule) BaseUpFetchModule() else null

    private var onItemClickListener: OnItemClickListener? = null

    protected abstract fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH

    /**
     * Makes the holder of a view that is not a data row (the load-more footer).
     */
    protected abstract fun createBaseViewHolder(view: View): VH

    protected abstract fun convert(holder: VH, item: T)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    /**
     * Shows this list instance itself: later changes to it are the adapter's data.
     */
    open fun setNewInstance(list: MutableList<T>) {
        if (list === data) return
        data = list
        notifyDataSetChanged()
    }

    fun addData(newData: Collection<T>) {
        data.addAll(newData)
        notifyItemRangeInserted(data.size - newData.size, newData.size)
    }

    /**
     * Only data rows and the load-more footer are counted, whereas BRVAH's adapter also counts
     * header, footer and empty views, which this stub lacks.
     */
    override fun getItemCount(): Int = data.size + if (loadMoreModule?.hasLoadMoreView() == true) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position == data.size && loadMoreModule?.hasLoadMoreView() == true) LOAD_MORE_VIEW else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (viewType == LOAD_MORE_VIEW) return createBaseViewHolder(loadMoreModule!!.createLoadMoreView(parent))
        val holder = onCreateDefViewHolder(parent, viewType)
        holder.itemView.setOnClickListener { v ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType == LOAD_MORE_VIEW) {
            loadMoreModule!!.convertLoadMoreView(holder.itemView, loadMoreModule.loadMoreStatus)
        } else {
            convert(holder, data[position])
        }
    }

    companion object {
        const val LOAD_MORE_VIEW = 0x10000222
    }
}
