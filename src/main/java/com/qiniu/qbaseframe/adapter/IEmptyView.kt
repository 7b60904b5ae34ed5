/*
 * Contract for a placeholder view whose state is switched through setStatus, with status codes
 * defined below.
 */
package com.qiniu.qbaseframe.adapter

import android.view.View

/**
 * 占位视图
 */
interface IEmptyView {
    fun setStatus(type: Int)

    fun getContentView(): View?

    companion object {
        const val REFRESHING = -1
        const val NETWORK_ERROR = 1
        const val NODATA = 2
        const val HIDE_LAYOUT = 3
    }
}
