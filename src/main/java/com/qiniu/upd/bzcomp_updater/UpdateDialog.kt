/*
 * Shows a centered update prompt for an UpDataModel that newInstance stores in the arguments and
 * onCreate reads back. onViewCreated dismisses at once if no model was found. When the update is
 * forced, the close button is hidden and OK only reports to the dialog interface without
 * dismissing, so the prompt stays up. Tapping close records the time in a companion field that
 * every instance shares, which ignoreClicked then checks.
 */
package com.qiniu.upd.bzcomp_updater

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.view.isVisible
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.bzcomp_updater.databinding.DialogfragUpdataBinding

class UpdateDialog : BaseBindingDialogFragment<DialogfragUpdataBinding>() {
    /**
     * Stays null when arguments are absent or lack the key, which makes onViewCreated dismiss
     * immediately.
     */
    private var upDataModel: UpDataModel? = null

    init {
        applyGravityStyle(Gravity.CENTER)
        applyCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The typed getParcelable overload exists only from API 33 (TIRAMISU); older versions
            // need the untyped call.
            upDataModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("upDataModel", UpDataModel::class.java)
            } else {
                it.getParcelable("upDataModel")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (upDataModel == null) {
            dismiss()
            return
        }

        binding.ivClose.isVisible = !upDataModel!!.force

        binding.ivClose.setOnClickListener {
            // Held in the companion object, so it outlives this dialog but lasts only as long as
            // the process.
            lastIgnoreClickedTime = System.currentTimeMillis()
            getDialogInterface()?.onDialogNegativeClick(this)
            dismiss()
        }

        binding.tvVersion.text = "新版本：" + upDataModel?.version
        binding.btnOk.setOnClickListener {
            // Passed to the positive callback. For example, force = true gives false here, and the
            // dialog stays open.
            val checkUpd = !upDataModel!!.force
            getDialogInterface()?.onDialogPositiveClick(this, checkUpd)
            if (checkUpd) {
                dismiss()
            }
        }
    }

    companion object {
        private var lastIgnoreClickedTime: Long = 0

        // True when the close button was tapped within the last 10 minutes
        fun ignoreClicked(): Boolean {
            return lastIgnoreClickedTime != 0L && System.currentTimeMillis() - lastIgnoreClickedTime < 10 * 60 * 1000
        }

        fun newInstance(upDataModel: UpDataModel): UpdateDialog {
            val args = Bundle()
            // This key must match the one read back in onCreate.
            args.putParcelable("upDataModel", upDataModel)
            val fragment = UpdateDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
