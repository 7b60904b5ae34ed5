/*
 * These extensions turn loading states and row effects into calls on a QRecyclerAdapter: row
 * notifications, load-more end or complete, up-fetch flags and the empty-view status. The public
 * setRefreshUIState overloads first replace the adapter's data with the snapshot and only then
 * apply the state. That order lets the empty-view check see the new rows. attachEffect is fed
 * separately with RecyclerItemEffect values, usually taken from the channel that the refresh
 * functions send to.
 */
package com.qiniu.qbaseframe.mvirecycler

import com.qiniu.qbaseframe.adapter.IEmptyView
import com.qiniu.qbaseframe.adapter.QBaseLoadMoreModule
import com.qiniu.qbaseframe.adapter.QRecyclerAdapter

/**
 * The effect is applied to rows whose data is already in place, except for AddDate, which adds its
 * list itself.
 */
fun <T> QRecyclerAdapter<T>.attachEffect(effect: RecyclerItemEffect<T>) {
    if (effect is RecyclerItemEffect.ItemChange) {
        notifyItemChanged(data.indexOf(effect.item))
    } else if (effect is RecyclerItemEffect.ItemRemoved) {
        // The item has usually left data already, so its old position is unknown: all rows are rebound.
        val index = data.indexOf(effect.item)
        if (index == -1) notifyDataSetChanged() else notifyItemRemoved(index)
    } else if (effect is RecyclerItemEffect.ItemInsert) {
        // ItemInsert's items are already appended by the sender, so only the range is notified;
        // for example from=20 and count=10 rebinds rows 20 to 29.
        notifyItemRangeInserted(effect.from, effect.count)
        // An empty page (count 0) ends load-more; any rows loaded mark the page complete so the
        // next page can be requested.
        if (effect.count == 0) {
            selfGetLoadMoreModule()?.loadMoreEnd()
        } else {
            selfGetLoadMoreModule()?.loadMoreComplete()
        }
        // Load-more is switched back on after every insert or append, whether or not more data
        // exists.
        selfGetLoadMoreModule()?.isEnableLoadMore = true
    } else if (effect is RecyclerItemEffect.AddDate) {
        // AddDate appends its list itself, unlike ItemInsert, and then applies the same
        // end-or-complete rule based on the list's size.
        addData(effect.list)
        if (effect.list.size == 0) {
            selfGetLoadMoreModule()?.loadMoreEnd()
        } else {
            selfGetLoadMoreModule()?.loadMoreComplete()
        }
        selfGetLoadMoreModule()?.isEnableLoadMore = true
    }

}

/**
 * Applies only the loading state, on top of whatever data the adapter holds now.
 */
private fun <T> QRecyclerAdapter<T>.setRefreshUIState(
    loadingState: LoadingState
) {
    if (loadingState is LoadingState.Idle) {
        //关闭刷新或加载状态
        selfGetUpFetchModule()?.isUpFetchEnable = true
        selfGetLoadMoreModule()?.isEnableLoadMore = true
        // Load-more is ended only when it still shows loading and the Idle carries no error; after
        // a failure the loading footer is left as it is.
        if (selfGetLoadMoreModule()?.isLoading == true && loadingState.error == null) {
            selfGetLoadMoreModule()?.loadMoreEnd()
        }
        if (selfGetUpFetchModule()?.isUpFetching == true) {
            selfGetUpFetchModule()?.isUpFetching = false
        }
        // With empty data, a network error shows NETWORK_ERROR and no error NODATA. Other errors leave
        // the empty view as it was. HIDE_LAYOUT means there is data.
        if (data.isNullOrEmpty()) {
            if (loadingState.isNetError()) {
                setEmptyViewStatus(IEmptyView.NETWORK_ERROR)
            }else if(!loadingState.isError()){
                setEmptyViewStatus(IEmptyView.NODATA)
            }
        } else {
            setEmptyViewStatus(IEmptyView.HIDE_LAYOUT)
        }


    }

    if (loadingState is LoadingState.Idle) {
        if (selfGetUpFetchModule()?.isUpFetching == true) {
            selfGetUpFetchModule()?.isUpFetching = false
        }
    }
    // While refreshing, load-more is blocked and the empty view shows REFRESHING.
    if (loadingState is LoadingState.Refreshing) {
        selfGetLoadMoreModule()?.isEnableLoadMore = false
        setEmptyViewStatus(IEmptyView.REFRESHING)

    }
    // While loading more, up-fetch is blocked, and reLoading is called only if the module is not
    // yet loading and is a QBaseLoadMoreModule.
    if (loadingState is LoadingState.Loading) {
        selfGetUpFetchModule()?.isUpFetchEnable = false
        if (selfGetLoadMoreModule()?.isLoading != true) {
            (selfGetLoadMoreModule() as? QBaseLoadMoreModule)?.reLoading()
        }
    }
}

fun <T> QRecyclerAdapter<T>.setRefreshUIState(state:  LoadingState, snapshot: List<T>) {
    // The data is replaced before the state is applied, so an empty snapshot shows NODATA or
    // NETWORK_ERROR.
    setNewInstance(snapshot)
    setRefreshUIState( state)
}


fun <T> QRecyclerAdapter<T>.setRefreshUIState(state:  RefreshUIState<List<T>>) {
    setNewInstance(state.snapshot)
    setRefreshUIState( state.loadingState)
}


/**
 * Takes the rows from the ListData's list, so any ListData subtype's state can be passed in.
 */
fun <T> QRecyclerAdapter<T>.setRefreshUIStateWithListData(state:  RefreshUIState<out ListData<T>>) {
    setNewInstance(state.snapshot.list)
    setRefreshUIState( state.loadingState)
}
