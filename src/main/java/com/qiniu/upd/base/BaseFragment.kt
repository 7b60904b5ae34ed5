/*
 * DialogFragment base that shows a LoadingDialog on its child fragment manager or cancels it on
 * request, and shows messages through toToast.
 */
package com.qiniu.upd.base

import androidx.fragment.app.DialogFragment
import com.qiniu.qbaseframe.vm.LoadingObserverView
import com.qiniu.qbaseframe.vm.ToastObserverView
import com.qiniu.upd.base.ext.toToast
import com.qiniu.upd.base.ui.LoadingDialog

abstract class BaseFragment : DialogFragment(), LoadingObserverView, ToastObserverView {
    override fun showLoading(toShow: Boolean) {
        if (toShow) {
            LoadingDialog.showLoading(childFragmentManager)
        } else {
            LoadingDialog.cancelLoadingDialog()
        }
    }

    override fun showToast(msg: String) {
        toToast(msg)
    }
}
