/*
 * Contract for an adapter whose mutable list the refresh helpers append to or replace.
 */
package com.qiniu.qbaseframe.mvirecycler

interface ListAdapter<T>{
    val list: MutableList<T>

    fun setNewData(list: List<T>)
}
