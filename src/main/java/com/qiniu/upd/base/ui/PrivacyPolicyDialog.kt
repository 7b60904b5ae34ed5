/*
 * Gates the app on privacy-policy consent with a dialog that cannot be cancelled, tracked by a
 * static reference so only one is open at a time. tryShow opens it without waiting, while tryShow2
 * suspends the caller until the user agrees. Agreeing records consent through AppLifecycleManager,
 * clears the reference, calls the listener and dismisses. Disagreeing finishes every activity and
 * kills the process.
 */
package com.qiniu.upd.base.ui

import android.os.Bundle
import android.os.Process
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.qiniu.droidutil.ActivityManager
import com.qiniu.qbaseframe.QDialog
import com.qiniu.upd.base.APPConfig
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.base.WebRouter
import com.qiniu.upd.base.databinding.DialogPrivacyPolicyBinding
import com.qiniu.upd.base.manager.AppLifecycleManager
import com.therouter.TheRouter
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PrivacyPolicyDialog : BaseBindingDialogFragment<DialogPrivacyPolicyBinding>() {
    companion object {
        /**
         * Set from creation until agree is clicked; both tryShow variants check it first.
         */
        private var showingDialog: PrivacyPolicyDialog? = null
        fun tryShow(manager: FragmentManager) {
            if (showingDialog != null) {
                return
            }
            if (!AppLifecycleManager.checkAgreePrivacy()) {
                showingDialog = PrivacyPolicyDialog()
                showingDialog?.show(manager, "")
            }
        }

        /**
         * Resumes at once if consent was already given; otherwise only the agree click resumes it,
         * since disagree kills the process.
         */
        suspend fun tryShow2(manager: FragmentManager) {
            suspendCoroutine { continuation ->
                if (showingDialog != null) {
                    // Waits on the dialog already showing instead of opening another; the callers
                    // already waiting on it are resumed too.
                    val waiting = showingDialog!!.dialogInterface
                    showingDialog!!.applyListener(object : QDialog.DialogInterface {
                        override fun onDialogPositiveClick(dialog: DialogFragment, any: Any?) {
                            waiting?.onDialogPositiveClick(dialog, any)
                            continuation.resume(Unit)
                        }
                    })
                } else if (!AppLifecycleManager.checkAgreePrivacy()) {
                    // Assigned before show so a call arriving while it is open chains onto this
                    // dialog.
                    showingDialog = PrivacyPolicyDialog()
                    showingDialog!!.applyListener(object : QDialog.DialogInterface {
                        override fun onDialogPositiveClick(dialog: DialogFragment, any: Any?) {
                            continuation.resume(Unit)
                        }
                    })
                    showingDialog?.show(manager, "")
                } else {
                    continuation.resume(Unit)
                }
            }
        }
    }

    init {
        applyCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reassigned here so that an instance the FragmentManager recreates is tracked too.
        showingDialog = this
        super.onViewCreated(view, savedInstanceState)
        binding.policy.setOnClickListener {
            TheRouter.build(WebRouter.WebPage.path)
                .withString(WebRouter.WebPage.keyStrUrl, APPConfig.PRIVACY_POLICY)
                .navigation(context)
        }
        binding.disagree.setOnClickListener {
            ActivityManager.finishAllActivity()
            Process.killProcess(Process.myPid())
        }
        binding.agree.setOnClickListener {
            // Cleared before the callback so that later tryShow calls see no open dialog.
            showingDialog = null
            if (!AppLifecycleManager.checkAgreePrivacy()) {
                AppLifecycleManager.notifyAgreePrivacy()
            }
            // Runs the listener chain built by tryShow2, resuming every suspended caller.
            dialogInterface?.onDialogPositiveClick(this)
            dismiss()
        }
    }
}
