/*
 * Supplies the adapter's load-more footer from a layout file and redraws it for each status the
 * base module reports: the progress bar only while loading, the no-more tip only at the end, and
 * both hidden for any other status.
 */
package com.qiniu.qbaseframe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.qiniu.qbaseframe.R

/**
 * Load-more footer from R.layout.default_loadmore_view: the progress bar while loading, the
 * no-more tip at the end.
 */
class QBaseLoadMoreModule(adapter: BaseQuickAdapter<*, *>) : BaseLoadMoreModule(adapter) {

    /**
     * Shows the footer loading again.
     */
    fun reLoading() {
        loadMoreToLoading()
    }

    /**
     * attachToRoot is false because the adapter adds the footer itself; parent is still passed so
     * the layout's root params apply.
     */
    override fun createLoadMoreView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.default_loadmore_view, parent, false)

    override fun convertLoadMoreView(view: View, status: Status) {
        view.findViewById<View>(R.id.pbProgressBar)!!.visibility =
            if (status == Status.Loading) View.VISIBLE else View.GONE
        // Both lookups use !!, so the layout must contain pbProgressBar and tvTip.
        val tip = view.findViewById<TextView>(R.id.tvTip)!!
        tip.visibility = if (status == Status.End) View.VISIBLE else View.GONE
        tip.setText(R.string.no_more_tips)
    }
}
