package com.qiniu.qbaseframe.mvirecycler

/**
 * [LoadingState] representing the current state information for the data being loaded,
 * and will inform our UI. [LoadingState.Idle] can have an optional error along
 * with a timestamp.
 */
sealed class LoadingState {

    data class Idle(
        val sureNoMore : Boolean = false,  //是否加载更多时没有更多数据了
        val error: Throwable? = null,
        val timestamp: Long = System.currentTimeMillis()
    ) : LoadingState()
    /**
     * Refreshing drives the refresh header and Loading the load-more footer; each turns the other
     * off.
     */
    object Refreshing : LoadingState()
    object Loading : LoadingState()

}
