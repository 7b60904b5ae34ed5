/*
 * View holder that also keeps the item's ViewBinding in a mutable property.
 */
package com.qiniu.qbaseframe.adapter

import android.view.View
import androidx.viewbinding.ViewBinding

open class QRecyclerViewBindHolder<T : ViewBinding>(var binding: T, view: View) : QRecyclerViewHolder(view) {

}
