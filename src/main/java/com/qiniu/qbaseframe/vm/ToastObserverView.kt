/*
 * Declares the callback through which attachOwner passes toast messages to a screen.
 */
package com.qiniu.qbaseframe.vm

/**
 * A screen that shows the toasts its QViewModel sends.
 */
interface ToastObserverView {
    fun showToast(msg: String)
}
