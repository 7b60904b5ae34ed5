/*
 * Base for one kind of list item. Subclasses give a layout id and fill the holder in convert, and
 * may override the click hooks. The context and data list start null and are assigned from
 * outside.
 */
package com.qiniu.qbaseframe.adapter

import android.content.Context

abstract class BaseItemProvider<T> {
    /**
     * context
     */
    var mContext: Context? = null
    var mData: List<T>? = null


    /**
     * Item Layout的id.为每类Item指定一个唯一的ViewType，item本身的转换结果就是layoutid
     */
    abstract fun layout(): Int

    open fun onClick(helper: QRecyclerViewHolder, data: T, position: Int) {}

    /**
     * The default returns false, so no long click is handled unless a subclass overrides this.
     */
    open fun onLongClick(helper: QRecyclerViewHolder, data: T, position: Int): Boolean {
        return false
    }


    /**
     * 渲染UI组件
     *
     * @param helper
     * @param data
     */
    abstract fun convert(helper: QRecyclerViewHolder, data: T, position: Int)
}
