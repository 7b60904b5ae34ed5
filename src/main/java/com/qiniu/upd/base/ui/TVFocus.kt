/*
 * Returns the new view, so callers store it as the next old one. Passing the same view again
 * starts no animation, and a null on either side is skipped.
 */
package com.qiniu.upd.base.ui

import android.view.View
import androidx.core.view.ViewCompat

/**
 * The focus effect of the TV views: the focused child grows by 15%, the one that lost focus goes
 * back to its size.
 */
internal object TVFocus {
    fun move(old: View?, new: View?): View? {
        if (old === new) return new
        old?.let { ViewCompat.animate(it).scaleX(1f).scaleY(1f).start() }
        new?.let { ViewCompat.animate(it).scaleX(1.15f).scaleY(1.15f).start() }
        return new
    }
}
