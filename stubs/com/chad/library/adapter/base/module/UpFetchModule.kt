// Stand-in for BaseRecyclerViewAdapterHelper's UpFetchModule: an adapter implementing it gets a
// BaseUpFetchModule.
package com.chad.library.adapter.base.module

interface UpFetchModule
