/*
 * The loading state and the data snapshot travel together in one data class, held in a
 * MutableStateFlow. The refresh functions first publish Refreshing or Loading, then call the
 * request block. A refresh replaces the data, while a load-more appends in place and sends
 * ItemInsert on the channel. Either way the state ends in Idle. On an exception the state becomes
 * Idle with the error, and the exception is rethrown. The extension predicates read a state to
 * decide whether to load, whether it failed, whether the failure was network-related and whether
 * it is stale.
 */
package com.qiniu.qbaseframe.mvirecycler

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

data class RefreshUIState<T>(
    var loadingState :LoadingState,
    val snapshot:T
)

/**
 * List列表使用
 */
inline fun <reified T>RefreshUIState<List<T>>.checkNeedRefresh(block:()->Unit){
    /**
     * This holds for an Idle state with an empty list even when the last attempt failed, so the
     * block also runs after a failed first load.
     */
    if (loadingState.isIdle() && snapshot.isEmpty())
        block.invoke()
}

/**
 * ListData列表使用
 */
inline fun <reified T,reified R : ListData<T>> RefreshUIState<R>.checkNeedRefresh2(block:()->Unit){
    if (loadingState.isIdle() && snapshot.list.isEmpty())
        block.invoke()
}

/**
 * state是否出现异常
 */
fun LoadingState.isError(): Boolean = if (this is LoadingState.Idle)  this.error !=null
else false

fun LoadingState.isIdle(): Boolean = this is LoadingState.Idle

/**
 * 是否需要读取新的数据
 * @param timeThresholdSEC 操作多久之后需要重新读取数据（秒）
 */
fun LoadingState.isLongTimeAgo(timeThresholdSEC:Long): Boolean {
    //如果出现异常了，就要必须读取
    if (isError())return true
    //当前非加载以及非异常情况下
    return if (isIdle()){
        //当前时间>(上个状态发生时间+延迟时间) ,返回true
        if (System.currentTimeMillis()>(this as LoadingState.Idle).timestamp + 1000 * timeThresholdSEC)
            // For example, with a threshold of 30 and an Idle stamped at T, this is true once the
            // clock passes T+30000 ms; Loading and Refreshing always give false.
            true
        else false
    }else false
}

/**
 * state是否是 网络请求失败
 */
fun LoadingState.isNetError():Boolean{
    // An Idle without an error gives false, not null.
    return if (this is LoadingState.Idle)  this.error?.isNetWorkError()?:false
    else false
}

fun Throwable.isNetWorkError():Boolean{
        if (this is UnknownHostException)return true
        if (this is SocketTimeoutException)return true
        // Any IOException counts, including the two subclasses checked above.
        if (this is IOException)return true
        return false
}


/**
 * 刷新 直接更新数据页面
 */
suspend fun<T>refresh(state:MutableStateFlow<RefreshUIState<T>>,block:suspend ()->T){
    // Observers see Refreshing before the block runs; a failure keeps the old snapshot and only
    // swaps the state.
    try {
        state.value=state.value.copy(loadingState = LoadingState.Refreshing)
        val newData=block.invoke()
        // A fresh Idle carries a new timestamp, so the state differs from the previous one and the
        // StateFlow emits it.
        state.value=state.value.copy(LoadingState.Idle(),snapshot = newData)
    }catch (e :Exception){
        state.value=state.value.copy(LoadingState.Idle(error = e))
        throw e
    }
}

/**
 * 刷新 ADAPTER
 * @param isRefresh 是否刷新，还是加载更多
 * @param adapterEffect Adapter与刷新接口的特效消息队列
 * @param block 刷新或者加载更多的接口请求，参数表示是否刷新（传入可能的分页值）
 */
suspend fun <T>refresh(isRefresh:Boolean, state:MutableStateFlow<RefreshUIState<MutableList<T>>>, adapterEffect:Channel<RecyclerItemEffect<T>>, block:suspend (Boolean)->MutableList<T>){
    // A refresh replaces the whole snapshot and sends no effect; a load-more appends to the
    // current snapshot list in place and tells the adapter through ItemInsert.
    try {
        //通知页面开始处理刷新状态
        state.value=state.value.copy(loadingState = if (isRefresh) LoadingState.Refreshing else LoadingState.Loading)
        //去拿数据
        val newList=block.invoke(isRefresh)
        //刷新
        if (isRefresh){
            state.value=state.value.copy(LoadingState.Idle(),snapshot = newList)
            return
        }
        // The insert position is the size before appending; with 20 rows and 10 new ones, the
        // effect is ItemInsert(from=20, count=10).
        val start=state.value.snapshot.size
        val addListSize = newList.size
        //刷新的元素去更新它
        state.value.snapshot.addAll(newList)
        //刷新这部分的ADAPTER
        val effect=RecyclerItemEffect.ItemInsert(from = start,addListSize,newList)
        // send may suspend, depending on the channel's capacity; Idle is published only after it
        // returns.
        adapterEffect.send(effect)
        //把重置放最后
        state.value=state.value.copy(LoadingState.Idle())
    }catch (e :Exception){
        // A coroutine cancellation is also an Exception, so it lands here too: the state goes to
        // Idle carrying it, and it is rethrown.
        state.value=state.value.copy(LoadingState.Idle(error = e))
        throw e
    }
}

/**
 * 刷新 adapter
 */
suspend fun <T,R>refreshWithListAdapter(isRefresh:Boolean, state:MutableStateFlow<RefreshUIState<R>>, adapterEffect:Channel<RecyclerItemEffect<T>>,listAdapter: ListAdapter<T>, block:suspend (Boolean)->List<T>){
    // The rows live in listAdapter, not in the snapshot; the state only carries the loading status
    // and an unchanged snapshot.
    try {
        //通知页面开始处理刷新状态
        state.value=state.value.copy(loadingState = if (isRefresh) LoadingState.Refreshing else LoadingState.Loading)
        //去拿数据
        val newList=block.invoke(isRefresh)
        //刷新
        if (isRefresh){
            val snapshot = state.value.snapshot
            listAdapter.setNewData(newList)
            // Only the loading state changes here; emission relies on the new Idle differing from
            // Refreshing.
            state.value=state.value.copy(LoadingState.Idle(),snapshot = snapshot)
            return
        }
        // The insert position comes from the adapter's own list, because the snapshot does not
        // hold the rows.
        val start=listAdapter.list.size
        val addListSize = newList.size
        //刷新的元素去更新它
        listAdapter.list.addAll(newList)
        //刷新这部分的ADAPTER
        val effect=RecyclerItemEffect.ItemInsert(from = start,addListSize,newList)
        adapterEffect.send(effect)
        //把重置放最后
        state.value=state.value.copy(LoadingState.Idle())
    }catch (e :Exception){
        state.value=state.value.copy(LoadingState.Idle(error = e))
        throw e
    }
}


/**
 * 刷新 ListData类型 adapter
 * @param isRefresh 是否刷新，还是加载更多
 * @param adapterEffect Adapter与刷新接口的特效消息队列
 * @param block 刷新或者加载更多的接口请求，参数表示是否刷新（传入可能的分页值）
 */
suspend fun <T,R : ListData<T>>refreshWithListData(isRefresh:Boolean, state:MutableStateFlow<RefreshUIState<R>>, adapterEffect:Channel<RecyclerItemEffect<T>>, block:suspend (Boolean)->MutableList<T>){
    // The ListData snapshot is changed in place: a refresh swaps its list, and a load-more appends
    // to it.
    try {
        //通知页面开始处理刷新状态
        state.value=state.value.copy(loadingState = if (isRefresh) LoadingState.Refreshing else LoadingState.Loading)
        //去拿数据
        val newList=block.invoke(isRefresh)
        //刷新
        if (isRefresh){
            val snapshot = state.value.snapshot
            // This mutates the object the current state already holds, so the copy below keeps the
            // same snapshot, and the change becomes visible through the new Idle state.
            snapshot.list=newList
            state.value=state.value.copy(LoadingState.Idle(),snapshot = snapshot)
            return
        }
        val snapshot = state.value.snapshot
        // The size is read before appending; with 20 rows and 5 new ones, rows 20 to 24 are
        // inserted.
        val start=snapshot.list.size
        val addListSize = newList.size
        //刷新的元素去更新它
        snapshot.list.addAll(newList)
        //刷新这部分的ADAPTER
        val effect=RecyclerItemEffect.ItemInsert(from = start,addListSize,newList)
        adapterEffect.send(effect)
        //把重置放最后
        state.value=state.value.copy(LoadingState.Idle())
    }catch (e :Exception){
        // The list keeps whatever was assigned or appended before the failure; only the state
        // records the error.
        state.value=state.value.copy(LoadingState.Idle(error = e))
        throw e
    }
}
