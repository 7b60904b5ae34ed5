/*
 * Subclass of BaseViewHolder with no added members, used by BaseItemProvider callbacks.
 */
package com.qiniu.qbaseframe.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class QRecyclerViewHolder(view: View) : BaseViewHolder(view){
}
