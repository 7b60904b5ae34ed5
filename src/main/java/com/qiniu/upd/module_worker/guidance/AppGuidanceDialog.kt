/*
 * Shows a centered, cancelable guidance dialog built from a serialized template: an optional HTML
 * title, subtitle and description, an optional picture or node-ID QR code, and action buttons
 * chosen by type. Callers go through the suspending companion show, which decides whether the
 * template may appear and then suspends until the dialog's dismiss listener fires or showing
 * throws, so guidance dialogs can be awaited one after another. Analytics events keyed by the
 * template name are logged when the view is created and again when it is destroyed. For the
 * node-bind template, the view model polls, and the dialog closes itself once a collected effect
 * reports the node as bound.
 */
package com.qiniu.upd.module_worker.guidance

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import coil.load

import com.qiniu.droidutil.SPUtils
import com.qiniu.logger.Logger
import com.qiniu.qbaseframe.QDialog
import com.qiniu.qbaseframe.vm.attachOwner
import com.qiniu.qpermission.QPermissionUtil
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.base.WebRouter
import com.qiniu.upd.base.ext.toToast
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.base.model.AppEvent
import com.qiniu.upd.base.utils.QRCodeBitmapUtil
import com.qiniu.upd.module_worker.R
import com.qiniu.upd.module_worker.databinding.DialogAppGuidanceBinding
import com.qiniu.upd.module_worker.guidance.WindowBean.AppGuidanceTemplate
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.NodeState
import com.therouter.TheRouter

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.launch

class AppGuidanceDialog : BaseBindingDialogFragment<DialogAppGuidanceBinding>() {

    /**
     * Attached to this fragment in onViewCreated. For the bind template it is told to start
     * fetching, and its uiEffect flow is collected for the whole STARTED span.
     */
    internal val viewModel: WindowViewModel by viewModels()
    /**
     * Read from the arguments in onViewCreated. It stays null if the key is missing or holds
     * another type; then every name check sees "" and matches nothing, and every text and image
     * section is hidden.
     */
    private var template: AppGuidanceTemplate? = null

    init {
        applyCancelable(true)
        applyGravityStyle(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d(TAG, " onViewCreated")
        viewModel.attachOwner(this)

        // API 33 and later use the typed getSerializable. Older versions cast with as?, which
        // yields null rather than throwing on a mismatched type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            template =
                arguments?.getSerializable(KEY_TEMPLATE, AppGuidanceTemplate::class.java)
        } else {
            template = arguments?.getSerializable(KEY_TEMPLATE) as? AppGuidanceTemplate
        }
        // Logs the matching "pop" event for the three known names. Any other name, including a
        // null template, logs nothing.
        when (template?.name ?: "") {
            DIALOG_NAME_CONFIG_AUTO_START -> {
                AppLogger.onEvent(AppEvent.setting_pop.name, hashMapOf("form" to "1"))

            }
            DIALOG_NAME_NODE_BIND -> {
                AppLogger.onEvent(AppEvent.binding_pop.name, hashMapOf("form" to "1"))
            }
            DIALOG_NAME_CONFIG_UPNP -> {
                AppLogger.onEvent(AppEvent.upnp_pop.name)
            }
        }
        binding.ivClose.setOnClickListener {
            // Stores true under the template name, or under "saa" when there is no template.
            // Companion show reads this flag and, once it is true, skips that template on later
            // calls. Only the close icon writes it; the close-type button just dismisses.
            SPUtils.get(SP_NAME).saveData(template?.name ?: "saa", true)
            dismiss()
        }
        if (TextUtils.isEmpty(template?.title)) {
            binding.tvTitle.visibility = View.GONE
        } else {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.text = Html.fromHtml(template?.title)
        }
        if (TextUtils.isEmpty(template?.subTitle)) {
            binding.tvSubTitle.visibility = View.GONE
        } else {
            binding.tvSubTitle.visibility = View.VISIBLE
            binding.tvSubTitle.text = Html.fromHtml(template?.subTitle)
        }

        if (TextUtils.isEmpty(template?.description)) {
            binding.tvTip.visibility = View.GONE
        } else {
            binding.tvTip.visibility = View.VISIBLE
            // From Android N onward the explicit FROM_HTML_MODE_LEGACY flag is passed; older
            // versions use the single-argument form.
            val spannedHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(template?.description, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(template?.description)
            }
            val clickableHtmlBuilder = getClickableHtml(spannedHtml)
            // The result is null only if building the spannable copy throws; then tvTip keeps its
            // previous text. LinkMovementMethod is required, or taps on the ClickableSpans would
            // not reach onClick.
            if (clickableHtmlBuilder != null)
                binding.tvTip.text = clickableHtmlBuilder
            binding.tvTip.movementMethod = LinkMovementMethod.getInstance()
        }

        if (template?.image != null) {
            binding.ivPicture.visibility = View.VISIBLE
            // A QR-type image ignores its content field and encodes the node ID from Jarvis. If
            // bitmap creation returns null, ivPicture stays visible without a new bitmap.
            if (template!!.image.imgType == IMAGE_TYPE_QR) {
                // 生成二维码
                val bitmap = QRCodeBitmapUtil.createQRCodeBitmap(Jarvis.getNodeID())
                if (bitmap != null) {
                    binding.ivPicture.setImageBitmap(bitmap)
                }
            } else {
                // Non-QR images load content as a Coil image source. An empty content string hides
                // the view instead.
                if (template!!.image.content.isNotEmpty()) {
                    binding.ivPicture.load(template!!.image.content)
                } else {
                    binding.ivPicture.visibility =View.GONE
                }
            }
        } else {
            binding.ivPicture.visibility = View.GONE
        }

        // Every button starts hidden. setButton then reveals only the views whose types appear in
        // the template, so an empty or null button list leaves the whole row hidden.
        binding.llButton.visibility = View.GONE
        binding.btnBattery.visibility = View.GONE
        binding.btnJump.visibility = View.GONE
        binding.btnCancel.visibility = View.GONE
        // Only the UPnP template gets the blue background with white text on the jump button;
        // every other template gets the black-background variant with black text.
        if ((template?.name ?: "") == DIALOG_NAME_CONFIG_UPNP) {
            binding.btnJump.background = resources.getDrawable(R.drawable.bg_btn_006bf8_60radius)
            binding.btnJump.setTextColor(Color.parseColor("#ffffff"))

        } else {
            binding.btnJump.background = resources.getDrawable(R.drawable.bg_btn_000000_60radius)
            binding.btnJump.setTextColor(Color.parseColor("#000000"))
        }
        if (template?.buttons != null) {
            // Each entry makes the row visible, even when its btnType matches no case. Two entries
            // of the same type reuse one view, so the later entry's name and listener win.
            for (item in template!!.buttons) {
                binding.llButton.visibility = View.VISIBLE
                setButton(item, binding.btnCancel, binding.btnJump, binding.btnBattery, binding.btnAutoStart)
            }
        }

        if ((template?.name ?: "") == DIALOG_NAME_NODE_BIND) {
            // 绑定类型的弹窗，则循环获取，当自动绑定后，弹窗自动消失
            viewModel.startFetch()
        }
        // repeatOnLifecycle cancels collection when the fragment drops below STARTED and restarts
        // it on return, so dismiss is never called from a stopped state. Effects other than
        // NodeStateUpdate, and updates that are not bound, are ignored.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiEffect.collect {
                    when (it) {
                        is WindowDialogUIEffect.NodeStateUpdate -> {
                            // 状态变化时
                            if (it.isBind) {
                                // 绑定成功自动消失
                                dismiss()
                            }
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs the "push" counterpart of each pop event before calling super. It runs however the
     * dialog closed: close icon, button, back press or auto-dismiss on bind.
     */
    override fun onDestroyView() {
        when (template?.name ?: "") {
            DIALOG_NAME_CONFIG_AUTO_START -> {
                AppLogger.onEvent(AppEvent.setting_push.name, hashMapOf("form" to "1"))
            }
            DIALOG_NAME_NODE_BIND -> {
                AppLogger.onEvent(AppEvent.binding_push.name, hashMapOf("form" to "1"))
            }
            DIALOG_NAME_CONFIG_UPNP -> {
                AppLogger.onEvent(AppEvent.upnp_push.name)
            }
        }
        super.onDestroyView()
    }

    /**
     * Copies the parsed HTML into a mutable builder and swaps every URLSpan for an in-app
     * ClickableSpan. If an exception occurs partway, the partly converted builder is still
     * returned.
     */
    private fun getClickableHtml(spannedHtml: Spanned): CharSequence? {
        var clickableHtmlBuilder: SpannableStringBuilder? = null
        try {
            clickableHtmlBuilder = SpannableStringBuilder(spannedHtml)
            val urls: Array<out URLSpan> =
                clickableHtmlBuilder.getSpans(0, spannedHtml.length, URLSpan::class.java)
            for (span in urls) {
                setLinkClickable(clickableHtmlBuilder, span)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return clickableHtmlBuilder
    }

    private fun setLinkClickable(clickableHtmlBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            // The tapped link's URL goes to the in-app web page route. The auto-start template
            // also logs a text-button click; the dialog stays open.
            override fun onClick(view: View) {
                TheRouter.build(WebRouter.WebPage.path)
                    .withString(WebRouter.WebPage.keyStrUrl, urlSpan.url)
                    .navigation(requireContext())

                if (DIALOG_NAME_CONFIG_AUTO_START == (template?.name)) {
                    AppLogger.onEvent(AppEvent.setting_text_btn_click.name)
                }
            }
        }
        // Reusing the URLSpan's start, end and flags keeps the new span covering exactly the
        // linked text. The URLSpan goes, or a tap would open the link outside the app.
        clickableHtmlBuilder.removeSpan(urlSpan)
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
    }

    /**
     * Maps the button's btnType to one of the four prepared views, setting its label and click
     * behaviour. An unknown type changes nothing.
     */
    private fun setButton(
        button: AppGuidanceTemplate.ButtonInfo,
        btnCancel: TextView,
        btnJump: TextView,
        btnBattery: TextView,
        btnAutoStart: TextView
    ) {
        Log.d("AppGuidanceActivity", "setButton" + button.action.btnType)
        when (button.action.btnType) {
            BUTTON_ACTION_BATTERY_WHITE -> {
                btnBattery.visibility = View.VISIBLE
                btnBattery.text = button.name
                btnBattery.setOnClickListener {
                    // If battery optimization is already ignored, the user sees a toast and the
                    // dialog closes. Otherwise a request is made, and the dialog stays open so a
                    // later tap can confirm the new state.
                    if (QPermissionUtil.isIgnoringBatteryOptimizations(requireContext())) {
                        toToast("已开启")
                        this.dismiss()
                    } else {
                        // 请求忽略电池优化
                        QPermissionUtil.checkIgnoringBatteryOptimizations(requireActivity(), null)
                    }
                }
            }
            BUTTON_ACTION_AUTO_START -> {
                btnAutoStart.visibility = View.VISIBLE
                btnAutoStart.text = button.name
                // Opens the auto-start settings and logs a click. The dialog is not dismissed, so
                // the user returns to it afterwards.
                btnAutoStart.setOnClickListener {
                    QPermissionUtil.openAutoStartSetting(requireActivity())
                    AppLogger.onEvent(AppEvent.setting_toset_btn_click.name)
                }
            }
            BUTTON_ACTION_CLOSE -> {
                btnCancel.visibility = View.VISIBLE
                btnCancel.text = button.name
                btnCancel.setOnClickListener {
                    this.dismiss()
                }
            }
            BUTTON_ACTION_URL -> {
                btnJump.visibility = View.VISIBLE
                btnJump.text = button.name
                // action.content is used as the URL for the web page route. One extra click event
                // is logged for the UPnP or auto-start template.
                btnJump.setOnClickListener {
                    TheRouter.build(WebRouter.WebPage.path).withString(WebRouter.WebPage.keyStrUrl, button.action.content)
                        .navigation(requireContext())

                    if (DIALOG_NAME_CONFIG_UPNP == template?.name) {
                        AppLogger.onEvent(AppEvent.upnp_btn_click.name)
                    }
                    if (DIALOG_NAME_CONFIG_AUTO_START == template?.name) {
                        AppLogger.onEvent(AppEvent.setting_course_btn_click.name)
                    }
                }
            }
        }
    }

    companion object {
        private const val BUTTON_ACTION_CLOSE = "close"
        private const val BUTTON_ACTION_URL = "url"
        const val BUTTON_ACTION_AUTO_START = "setAutoStart"
        const val BUTTON_ACTION_BATTERY_WHITE = "batteryWhite"


        private const val SP_NAME = "AppGuidanceDialog"
        private const val KEY_TEMPLATE = "key_template"
        private const val IMAGE_TYPE_QR = "qrcodeNodeId"

        private const val DIALOG_NAME_CONFIG_AUTO_START = "configAutoStart" // 服务自启动开关
        private const val DIALOG_NAME_NODE_BIND = "nodeBind"
        private const val DIALOG_NAME_CONFIG_UPNP = "configUPnP" // 服务UPnP开关

        private const val REPEAT_MODE_ALWAYS = "alwaysOnStart"

        /**
         * Passes the template through the arguments bundle so it can be restored in onViewCreated.
         * The dismiss listener resumes the waiting caller. If show throws, for example after the
         * state is saved, the caller is resumed at once instead of waiting forever.
         */
        private fun showDialog(
            fragmentManager: FragmentManager,
            continuation: Continuation<Unit>,
            template: AppGuidanceTemplate
        ) {
            val dialog = AppGuidanceDialog()
            dialog.arguments = Bundle().apply {
                this.putSerializable(KEY_TEMPLATE, template)
            }
            dialog.applyListener(object : QDialog.DialogInterface {
                override fun onDismiss(dialog: DialogFragment) {
                    continuation.resume(Unit)
                }
            })
            try {
                dialog.show(fragmentManager, "")
            } catch (e: Exception) {
                e.printStackTrace()
                continuation.resume(Unit)
            }
        }

        /**
         * Suspends until the dialog is dismissed, or returns at once when it is not shown.
         * Example: for "configUPnP" with a stored true flag, the code logs "ignore show" and
         * resumes immediately; with no flag it shows the dialog and waits.
         */
        suspend fun show(
            fragmentManager: FragmentManager,
            template: AppGuidanceTemplate
        ) =
            suspendCoroutine<Unit> { continuation ->
                if (DIALOG_NAME_NODE_BIND == (template.name)) {
                    // The bind template ignores the stored flag and appears only while the node
                    // state is REGISTERED. In any other state the caller resumes without a dialog.
                    if (NodeState.REGISTERED == Jarvis.getNodeState()) {
                        showDialog(fragmentManager, continuation, template)
                    } else {
                        continuation.resume(Unit)
                    }
                } else {
                    val isShow =
                        SPUtils.get(SP_NAME).readBoolean(template.name, false)
                    if (!isShow) {
                        Logger.d("AppGuidanceDialog ${template.name}   pending show")
                        showDialog(fragmentManager, continuation, template)
                    } else {
                        Logger.d("AppGuidanceDialog ${template.name}   ignore show")
                        continuation.resume(Unit)
                    }
                }
            }


        private const val TAG = "AppGuidanceDialog"
    }
}
