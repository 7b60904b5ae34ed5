/*
 * Base holder whose replaceable list refreshWithListData swaps or appends to in place.
 */
package com.qiniu.qbaseframe.mvirecycler

abstract class ListData<T>(
    var list:MutableList<T>
)
