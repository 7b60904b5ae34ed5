// Stand-in for BaseRecyclerViewAdapterHelper's BaseUpFetchModule: the state of fetching earlier
// rows at the top of the list.
package com.chad.library.adapter.base.module

class BaseUpFetchModule {
    var isUpFetchEnable = false
    var isUpFetching = false
}
