/*
 * Applies the same focus tracking as TVConstraintLayout to the list's item views. The item that
 * receives focus is enlarged, the previous one shrinks, and focus leaving the list shrinks the
 * last item.
 */
package com.qiniu.upd.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView for remote-control use: the item holding focus is shown enlarged.
 */
class TVRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var focusedItem: View? = null

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        focusedItem = TVFocus.move(focusedItem, child)
    }

    override fun clearChildFocus(child: View?) {
        super.clearChildFocus(child)
        focusedItem = TVFocus.move(focusedItem, null)
    }
}
