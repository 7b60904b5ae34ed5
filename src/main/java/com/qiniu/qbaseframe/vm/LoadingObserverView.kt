/*
 * Declares the callback through which attachOwner passes loading changes to a screen.
 */
package com.qiniu.qbaseframe.vm

/**
 * A screen that shows or hides its loading indicator when its QViewModel says so.
 */
interface LoadingObserverView {
    fun showLoading(toShow: Boolean)
}
