/*
 * Keeps one shared loading dialog, with a flag so that repeated show or cancel calls do nothing.
 * The nested dialog resets that flag itself on dismissal, keeping it in step however it is closed.
 */
package com.qiniu.upd.base.ui

import android.view.Gravity
import androidx.fragment.app.FragmentManager
import com.qiniu.qbaseframe.QDialog
import com.qiniu.upd.base.R

object LoadingDialog {
    /**
     * Built on first show and reused for every later show.
     */
    private val loadingDialog by lazy { MyLoading() }

    private var isShow = false

    fun showLoading(fm: FragmentManager) {
        if (!isShow) {
            loadingDialog.show(fm, "")
            isShow = true
        }
    }

    fun cancelLoadingDialog() {
        if (isShow) {
            loadingDialog.dismiss()
            isShow = false
        }
    }


    class MyLoading : QDialog() {

        ///设置dialog居中
        init {
            applyGravityStyle(Gravity.CENTER)
        }

        override fun requestLayoutID(): Int {
            return R.layout.dialog_loading
        }

        override fun dismiss() {
            try {
                // An IllegalStateException from dismissing is caught, and the flag is still reset,
                // so the next showLoading can show again.
                super.dismiss()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            isShow = false
        }

        override fun onStart() {
            super.onStart()
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            dialog?.window?.setDimAmount(0f)
        }
    }
}
