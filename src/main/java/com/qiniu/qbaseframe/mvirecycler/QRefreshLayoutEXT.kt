/*
 * Mirrors a LoadingState on a QRefreshLayout's refresh and load-more modules: while one is busy,
 * the other is disabled. Idle re-enables both and finishes whichever one is still active.
 */
package com.qiniu.qbaseframe.mvirecycler

import com.qiniu.qbaseframe.refresh.QRefreshLayout

fun QRefreshLayout.setRefreshUIState(state: LoadingState

) {
    if (state is LoadingState.Loading) {
        if(loadMoreModule?.isLoading!=true){
            loadMoreModule?.setLoading()
        }
        refreshModule?.setReFreshEnable(false)
    } else if (state is LoadingState.Refreshing) {
        if(refreshModule?.isRefreshing!=true){
            refreshModule?.setRefreshing()
        }
        loadMoreModule?.setLoadMoreEnable(false)
    } else if (state is LoadingState.Idle) {
        refreshModule?.setReFreshEnable(true)
        loadMoreModule?.setLoadMoreEnable(true)
        if (loadMoreModule?.isLoading==true) {
            // sureNoMore is passed on, so finishing a load can also mark that no more data exists.
            loadMoreModule?.finishLoadMore(state.sureNoMore)
        }
        if (refreshModule?.isRefreshing==true) {
            refreshModule?.finishRefresh()
        }
    }
}
