/*
 * Row-level change messages for an adapter; attachEffect applies them, and the load-more paths
 * send ItemInsert.
 */
package com.qiniu.qbaseframe.mvirecycler

sealed class RecyclerItemEffect<T> {
    data class ItemChange<T>(val item: T) : RecyclerItemEffect<T>()
    data class ItemRemoved<T>(val item: T) : RecyclerItemEffect<T>()
    data class ItemInsert<T>(val from: Int, val count: Int, val list: List<T>) :
        RecyclerItemEffect<T>()
    data class AddDate<T>(val list:List<T>):RecyclerItemEffect<T>()
}
