/*
 * Shows a centered dialog that offers the app clone. Confirming starts installation through
 * AppCloneInstallUtil and then closes the dialog, while the close icon only dismisses it.
 */
package com.qiniu.upd.module_worker.appclone

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.module_worker.databinding.DialogAppCloneBinding

class AppCloneDialog : BaseBindingDialogFragment<DialogAppCloneBinding>() {
    init {
        applyGravityStyle(Gravity.CENTER)
    }

    companion object {
        /**
         * Any exception from showing, such as committing after the FragmentManager has saved
         * state, is printed and no dialog appears.
         */
        fun show(fm: FragmentManager) {
            try {
                val dialog = AppCloneDialog()
                dialog.show(fm, "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnOk.setOnClickListener {
            // The host must be an AppCompatActivity; otherwise the cast throws before dismiss
            // runs.
            AppCloneInstallUtil.installAppClone(requireActivity() as AppCompatActivity)
            dismiss()
        }

        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }
}
