/*
 * Robolectric tests of QRecyclerViewBindAdapter with a code-made binding, on a RecyclerView that
 * is laid out by hand. They cover row binding and clicks, removal through an effect, and refresh
 * and load-more through refresh, setRefreshUIState and attachEffect. They also check the statuses
 * the empty view is given after a network failure and after an empty result.
 */
package com.qiniu.qbaseframe

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.qiniu.qbaseframe.adapter.IEmptyView
import com.qiniu.qbaseframe.adapter.QLoadMoreModule
import com.qiniu.qbaseframe.adapter.QRecyclerViewBindAdapter
import com.qiniu.qbaseframe.adapter.QRecyclerViewBindHolder
import com.qiniu.qbaseframe.mvirecycler.LoadingState
import com.qiniu.qbaseframe.mvirecycler.RecyclerItemEffect
import com.qiniu.qbaseframe.mvirecycler.RefreshUIState
import com.qiniu.qbaseframe.mvirecycler.attachEffect
import com.qiniu.qbaseframe.mvirecycler.refresh
import com.qiniu.qbaseframe.mvirecycler.setRefreshUIState
import com.qiniu.qbaseframe.refresh.QRefreshLayout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.UnknownHostException

/** A row binding made in code, with the static inflate that generated bindings have. */
class RowBinding(private val view: TextView) : ViewBinding {
    override fun getRoot(): TextView = view

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = RowBinding(TextView(inflater.context))
    }
}

/**
 * Implementing QLoadMoreModule is what makes selfGetLoadMoreModule return a module in the
 * load-more test.
 */
class RowAdapter : QRecyclerViewBindAdapter<String, RowBinding>(), QLoadMoreModule {
    override fun convertViewBindHolder(helper: QRecyclerViewBindHolder<RowBinding>, item: String) {
        helper.binding.root.text = item
    }
}

@RunWith(RobolectricTestRunner::class)
class QRecyclerAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = RowAdapter()
    private val rv = RecyclerView(activity).also {
        it.layoutManager = LinearLayoutManager(activity)
        it.adapter = adapter
    }

    /**
     * The RecyclerView is not in a window, so it is measured and laid out at 800 by 800 here to
     * create view holders for the visible rows.
     */
    private fun layout() {
        val spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 800, 800)
    }

    /**
     * The !! fails the test when the position has no laid-out holder, for example before layout
     * has run.
     */
    private fun row(position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun showsAndClicksRows() {
        adapter.setNewInstance(listOf("a", "b", "c"))
        var clicked = ""
        adapter.setOnItemClickListener { _, _, position -> clicked = adapter.data[position] }
        layout()
        assertEquals("b", (row(1) as TextView).text)
        row(2).performClick()
        assertEquals("c", clicked)
    }

    @Test
    fun removedItemLeavesItsRow() {
        val list = mutableListOf("a", "b", "c")
        adapter.setNewInstance(list)
        layout()
        // The adapter holds this same list, so the item is removed from the data first and the
        // effect only tells the adapter which row went away.
        list.remove("b")
        adapter.attachEffect(RecyclerItemEffect.ItemRemoved("b"))
        layout()
        assertEquals("a", (row(0) as TextView).text)
        assertEquals("c", (row(1) as TextView).text)
    }

    @Test
    fun refreshThenLoadMoreThenEmptyPage() = runBlocking {
        val refreshLayout = QRefreshLayout(activity)
        val state = MutableStateFlow(RefreshUIState<MutableList<String>>(LoadingState.Idle(), mutableListOf()))
        val effects = Channel<RecyclerItemEffect<String>>(Channel.UNLIMITED)
        // The !! relies on RowAdapter implementing QLoadMoreModule.
        val loadMore = adapter.selfGetLoadMoreModule()!!
        fun render() {
            adapter.setRefreshUIState(state.value.loadingState, state.value.snapshot)
            refreshLayout.setRefreshUIState(state.value.loadingState)
        }

        // true means refresh. The block runs while the state is loading, so a render inside it
        // shows the refresh indicator; its returned list becomes the new data.
        refresh(true, state, effects) {
            render()
            assertTrue(refreshLayout.refreshModule!!.isRefreshing)
            mutableListOf("a", "b")
        }
        // After refresh returns, the state is no longer loading, so the same render clears the
        // indicator.
        render()
        assertFalse(refreshLayout.refreshModule!!.isRefreshing)

        // false means load more. The adapter's load-more module reports loading while the block
        // runs.
        refresh(false, state, effects) {
            render()
            assertTrue(loadMore.isLoading)
            mutableListOf("c")
        }
        // Each load more places one effect on the channel, and the adapter must apply it before
        // render for "c" to be appended.
        adapter.attachEffect(effects.receive())
        render()
        assertEquals(listOf("a", "b", "c"), adapter.data)
        assertEquals(BaseLoadMoreModule.Status.Complete, loadMore.loadMoreStatus)

        // An empty page ends paging. Status becomes End, and the footer after the three data rows,
        // at position 3, shows tvTip.
        refresh(false, state, effects) { mutableListOf() }
        adapter.attachEffect(effects.receive())
        render()
        layout()
        assertEquals(BaseLoadMoreModule.Status.End, loadMore.loadMoreStatus)
        assertEquals(View.VISIBLE, row(3).findViewById<View>(R.id.tvTip)!!.visibility)
        assertFalse(refreshLayout.loadMoreModule!!.isLoading)
    }

    @Test
    fun emptyViewShowsNetworkErrorThenNoData() = runBlocking {
        val statuses = mutableListOf<Int>()
        // The stub records every status it is given; a null content view is enough because nothing
        // here displays it.
        adapter.emptyView = object : IEmptyView {
            override fun setStatus(type: Int) {
                statuses.add(type)
            }

            override fun getContentView(): View? = null
        }
        val state = MutableStateFlow(RefreshUIState<MutableList<String>>(LoadingState.Idle(), mutableListOf()))
        val effects = Channel<RecyclerItemEffect<String>>(Channel.UNLIMITED)

        // runCatching keeps the test going if refresh rethrows the failure. The state it leaves
        // behind is what the next render shows.
        runCatching { refresh(true, state, effects) { throw UnknownHostException("updconf.example") } }
        adapter.setRefreshUIState(state.value.loadingState, state.value.snapshot)
        refresh(true, state, effects) { mutableListOf() }
        adapter.setRefreshUIState(state.value.loadingState, state.value.snapshot)
        // One status per render, in order: the unknown-host failure gives NETWORK_ERROR, and the
        // empty result after it gives NODATA.
        assertEquals(listOf(IEmptyView.NETWORK_ERROR, IEmptyView.NODATA), statuses)
    }
}
