/*
 * Shows download progress from a fragment-scoped UpdateProgressVM, whose ratio values (0 to 1)
 * become a percentage label and bar value. The cancelable flag controls both paths. When
 * cancelable, the background button is shown and dismisses the dialog, and onComplete dismisses
 * it. When not, the button is hidden and onComplete leaves the dialog open.
 */
package com.qiniu.upd.bzcomp_updater

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.viewModels
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.bzcomp_updater.databinding.DialogUpdataProgressBinding

class UpdateProgressDialog : BaseBindingDialogFragment<DialogUpdataProgressBinding>() {
    /**
     * Scoped to this fragment by viewModels(), so progress pushed through
     * viewModel.onUpdateProgress reaches only this dialog.
     */
    val viewModel: UpdateProgressVM by viewModels()

    init {
        applyGravityStyle(Gravity.CENTER)
    }

    fun onComplete() {
        if(isCancelable){
            // Exceptions thrown by dismiss are printed rather than propagated to the caller of
            // onComplete.
            try {
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isCancelable == false) {
            binding.btnBg.visibility = View.GONE
        } else {
            binding.btnBg.visibility = View.VISIBLE
        }
        binding.btnBg.setOnClickListener {
            dismiss()
        }

        viewModel.ratioLiveData.observe(this) {
            // toInt truncates, so a ratio of 0.456 shows "45%" and sets the bar to 45.
            binding.tvProcess.text = "${(it * 100).toInt()}%"
            binding.pbUpdateProgress.progress = (it * 100).toInt()
            // Move the percentage label along with the progress bar
            val barWidth = binding.pbUpdateProgress.width.toDouble()
            // For example, a 600 px bar at ratio 0.5 shifts the label 300 px. Before layout the
            // width is 0, so the label stays at the start.
            binding.tvProcess.translationX = (barWidth * it).toFloat()
        }
    }

    companion object {
        fun newInstance(): UpdateProgressDialog {
            return UpdateProgressDialog()
        }
    }
}
