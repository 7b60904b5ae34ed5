/*
 * Base activity that runs TheRouter.inject right after the framework's onCreate. It serves
 * LoadingObserverView by showing or cancelling a LoadingDialog on the activity's fragment manager,
 * and ToastObserverView by passing the message to toToast.
 */
package com.qiniu.upd.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qiniu.qbaseframe.vm.LoadingObserverView
import com.qiniu.qbaseframe.vm.ToastObserverView
import com.qiniu.upd.base.ext.toToast
import com.qiniu.upd.base.ui.LoadingDialog
import com.therouter.TheRouter

abstract class BaseActivity : AppCompatActivity(), LoadingObserverView, ToastObserverView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TheRouter.inject(this)
    }

    override fun showLoading(toShow: Boolean) {
        if (toShow) {
            LoadingDialog.showLoading(supportFragmentManager)
        } else {
            LoadingDialog.cancelLoadingDialog()
        }
    }

    override fun showToast(msg: String) {
        toToast(msg)
    }
}
