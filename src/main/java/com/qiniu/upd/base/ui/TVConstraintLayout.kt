/*
 * Tracks the direct child that contains focus. TVFocus scales that child up and the previous one
 * back down, and clearing focus inside the layout shrinks the last child and forgets it.
 */
package com.qiniu.upd.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ConstraintLayout for remote-control use: the child holding focus is shown enlarged.
 */
class TVConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private var focusedView: View? = null

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        focusedView = TVFocus.move(focusedView, child)
    }

    override fun clearChildFocus(child: View?) {
        super.clearChildFocus(child)
        focusedView = TVFocus.move(focusedView, null)
    }
}
