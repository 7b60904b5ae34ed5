/*
 * The builder writes each setting into a Bundle, build copies it into a new dialog's arguments,
 * and onViewCreated reads the settings back to fill the views and wire the buttons. Because the
 * settings live in the arguments, they come back with the fragment when it is recreated. The
 * listener, mListener, is inherited from the base class, and a null listener simply gets no calls.
 */
package com.qiniu.upd.base.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.base.R
import com.qiniu.upd.base.databinding.DialogCommonTipBinding

/**
 * A title, a text and one or two buttons. The buttons report to the listener
 * (onDialogPositiveClick / onDialogNegativeClick) and close the dialog unless autoDismiss(false).
 * Made with TipBuild; its settings travel in the arguments.
 */
class TipDialog : BaseBindingDialogFragment<DialogCommonTipBinding>() {

    init {
        applyGravityStyle(Gravity.CENTER)
    }

    class TipBuild {
        private val args = Bundle()

        fun setTittle(title: String) = apply { args.putString(KEY_TITLE, title) }
        fun setContent(content: String) = apply { args.putString(KEY_CONTENT, content) }
        fun setPositiveText(text: String) = apply { args.putString(KEY_POSITIVE, text) }
        fun setNegativeText(text: String) = apply { args.putString(KEY_NEGATIVE, text) }
        fun isNeedCancelBtn(need: Boolean) = apply { args.putBoolean(KEY_NEED_CANCEL, need) }
        fun autoDismiss(auto: Boolean) = apply { args.putBoolean(KEY_AUTO_DISMISS, auto) }

        /**
         * Copying the bundle keeps later setter calls on the same builder from changing a dialog
         * already built, so one builder can make several dialogs.
         */
        fun build(): TipDialog = TipDialog().also { it.arguments = Bundle(args) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Missing settings fall back to defaults: auto-dismiss and the cancel button are on, and
        // the buttons use the confirm and cancel strings. An empty or absent title hides the title
        // view.
        val autoDismiss = args.getBoolean(KEY_AUTO_DISMISS, true)
        val title = args.getString(KEY_TITLE)
        binding.tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvTitle.text = title
        binding.tvContent.text = args.getString(KEY_CONTENT)
        binding.btnConfirm.text = args.getString(KEY_POSITIVE) ?: getString(R.string.confirm)
        binding.btnCancel.text = args.getString(KEY_NEGATIVE) ?: getString(R.string.cancel)
        // Without the cancel button its divider goes too.
        val cancelVisibility = if (args.getBoolean(KEY_NEED_CANCEL, true)) View.VISIBLE else View.GONE
        binding.btnCancel.visibility = cancelVisibility
        binding.vV.visibility = cancelVisibility
        // The listener is told before the dialog closes. With autoDismiss false the dialog stays
        // open, and the listener must dismiss it.
        binding.btnConfirm.setOnClickListener {
            mListener?.onDialogPositiveClick(this, null)
            if (autoDismiss) dismiss()
        }
        binding.btnCancel.setOnClickListener {
            mListener?.onDialogNegativeClick(this)
            if (autoDismiss) dismiss()
        }
    }

    private companion object {
        const val KEY_TITLE = "title"
        const val KEY_CONTENT = "content"
        const val KEY_POSITIVE = "positive"
        const val KEY_NEGATIVE = "negative"
        const val KEY_NEED_CANCEL = "needCancel"
        const val KEY_AUTO_DISMISS = "autoDismiss"
    }
}
