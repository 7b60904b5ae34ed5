// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (the library is not served here):
// a RecyclerView holder for one row view.
package com.chad.library.adapter.base.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Lacks the library's view helper methods.
 */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
