package com.qiniu.qbaseframe.mvirecycler

/**
 * Pairs a loading state with the data that replaces the adapter's list.
 */
data class RefreshUIState<T>(
    var loadingState :LoadingState,
    val snapshot:T
)
