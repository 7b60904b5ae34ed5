package com.qiniu.qbaseframe.mvirecycler

/**
 * Read and replace the whole item list at once, with no per-item updates.
 */
interface ListAdapter<T>{
    fun getList(): List<T>

    fun setNewData(list: List<T>)
}
