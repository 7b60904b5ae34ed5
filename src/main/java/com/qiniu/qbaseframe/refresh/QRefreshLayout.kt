/*
 * Wraps a list in a FrameLayout whose two inner modules each add their own view when they are
 * constructed: a centred progress bar at the top and the load-more footer across the bottom. Each
 * module keeps a busy flag that its start method sets and its finish method clears, with an enable
 * switch that only gates starting. Property initialisers run in declaration order, so the header
 * is added before the footer.
 */
package com.qiniu.qbaseframe.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.qiniu.qbaseframe.R

/**
 * A layout around a list that shows its refresh (a progress bar at the top) and its load-more
 * (the default_loadmore_view footer at the bottom). The list's LoadingState drives both through
 * QRefreshLayoutEXT; a disabled module ignores a start.
 */
class QRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var refreshModule: RefreshModule? = RefreshModule()
    var loadMoreModule: LoadMoreModule? = LoadMoreModule()

    inner class RefreshModule {
        private val header = ProgressBar(context).also {
            it.visibility = View.GONE
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        }
        private var enable = true
        var isRefreshing = false
            private set

        fun setRefreshing() {
            if (!enable) return
            isRefreshing = true
            header.visibility = View.VISIBLE
            // bringToFront moves the header to the end of the child order so it draws over
            // children added after it, such as the list.
            header.bringToFront()
        }

        // Disabling does not hide a refresh already showing; finishRefresh still ends it.
        fun setReFreshEnable(enable: Boolean) {
            this.enable = enable
        }

        fun finishRefresh() {
            isRefreshing = false
            header.visibility = View.GONE
        }
    }

    inner class LoadMoreModule {
        private val footer = LayoutInflater.from(context).inflate(R.layout.default_loadmore_view, this@QRefreshLayout, false).also {
            it.visibility = View.GONE
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        private val progress: View = footer.findViewById<View>(R.id.pbProgressBar)!!
        private val tip: TextView = footer.findViewById<TextView>(R.id.tvTip)!!
        private var enable = true
        var isLoading = false
            private set

        fun setLoading() {
            if (!enable) return
            isLoading = true
            progress.visibility = View.VISIBLE
            // The tip from an earlier no-more end is hidden so only the progress shows.
            tip.visibility = View.GONE
            footer.visibility = View.VISIBLE
            footer.bringToFront()
        }

        fun setLoadMoreEnable(enable: Boolean) {
            this.enable = enable
        }

        /**
         * noMore leaves the footer saying there is no further page.
         */
        fun finishLoadMore(noMore: Boolean) {
            isLoading = false
            progress.visibility = View.GONE
            // With noMore false the whole footer is hidden; with true only the tip shows and the
            // progress bar stays gone.
            tip.setText(R.string.no_more_tips)
            tip.visibility = if (noMore) View.VISIBLE else View.GONE
            footer.visibility = if (noMore) View.VISIBLE else View.GONE
        }
    }
}
