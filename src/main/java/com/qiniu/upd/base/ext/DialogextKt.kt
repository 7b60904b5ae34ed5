/*
 * Suspend helpers that show a QDialog and resume the calling coroutine when the dialog's onDismiss
 * callback fires. Each one installs its own listener through applyListener before show.
 * suspendShow ignores clicks. suspendShow2 forwards clicks to the listener read from mListener.
 * suspendShow3 forwards them too, dismisses on either button and returns whether the positive
 * button was pressed.
 */
package com.qiniu.upd.base.ext

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.qiniu.qbaseframe.QDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 挂起显示弹窗
 */
suspend fun QDialog.suspendShow(manager: FragmentManager) {
    return suspendCoroutine { continuation ->
        val dialog = this
        applyListener(object : QDialog.DialogInterface {

            override fun onDismiss(fragment: DialogFragment) {
                super.onDismiss(fragment)
                // Resuming again from a second onDismiss call would make suspendCoroutine throw an
                // IllegalStateException, since a continuation resumes only once.
                continuation.resume(Unit)
            }
        })
        dialog.show(manager,"")
    }
}

/**
 * 挂起显示弹窗,保留弹窗点击事件
 */

suspend fun QDialog.suspendShow2(manager: FragmentManager) {
    return suspendCoroutine { continuation ->
        val dialog = this
        // Read before applyListener, so the forwarded calls go to the listener that was set before
        // this one.
        val originListener = this.mListener
        applyListener(object : QDialog.DialogInterface {

            override fun onDismiss(fragment: DialogFragment) {
                super.onDismiss(fragment)
                continuation.resume(Unit)
            }

            override fun onDialogNegativeClick(fragment: DialogFragment) {
                originListener?.onDialogNegativeClick(fragment)
            }

            override fun onDialogPositiveClick(fragment: DialogFragment, any: Any?) {
                originListener?.onDialogPositiveClick(fragment,any)
            }
        })
        dialog.show(manager,"")
    }
}

/**
 * 挂起显示弹窗,返回点击取消或确定
 */

suspend fun QDialog.suspendShow3(manager: FragmentManager): Boolean {
    return suspendCoroutine { continuation ->
        val dialog = this
        val originListener = this.mListener
        applyListener(object : QDialog.DialogInterface {
            // Starts false, so any dismissal without a positive click resumes with false.
            var isPositiveClick = false
            override fun onDismiss(fragment: DialogFragment) {
                super.onDismiss(fragment)
                continuation.resume(isPositiveClick)
            }

            override fun onDialogNegativeClick(fragment: DialogFragment) {
                isPositiveClick = false
                originListener?.onDialogNegativeClick(fragment)
                dialog.dismiss()
            }

            override fun onDialogPositiveClick(fragment: DialogFragment, any: Any?) {
                // Set before dismiss(), so onDismiss, which resumes with this flag, sees true.
                isPositiveClick = true
                originListener?.onDialogPositiveClick(fragment, any)
                dialog.dismiss()
            }
        })
        dialog.show(manager, "")
    }
}
