/*
 * Shows a QR code built from the value of Jarvis.getNodeID(), with a close button and two
 * HTML-coloured text views. newInstance stores a "form" string in the arguments. onViewCreated
 * copies that string into from and logs binding_push with it. onDestroy logs binding_pop with the
 * same value.
 */
package com.qiniu.upd.module_worker.view

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.base.model.AppEvent
import com.qiniu.upd.base.utils.QRCodeBitmapUtil
import com.qiniu.upd.module_worker.databinding.DialogQrcodeBinding
import com.qiniu.upd.sdk.Jarvis

class QRCodeDialog : BaseBindingDialogFragment<DialogQrcodeBinding>(){

    companion object {
        fun newInstance(form:String):QRCodeDialog{
            return QRCodeDialog().apply {
                arguments = Bundle().apply {
                    putString("form",form)
                }
            }
        }
    }

    /**
     * Stays "0" when the dialog has no arguments, so both events then report "0".
     */
    private var from = "0"

    override fun onDestroy() {
        val map: HashMap<String, String> = HashMap<String, String>()
        map.put("form", from)
        // The event is logged before super.onDestroy runs.
        AppLogger.onEvent(AppEvent.binding_pop.name, map)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivClose.setOnClickListener { dismiss() }
        // If the bitmap is null, the image view keeps whatever its layout gives it.
        val bitmap: Bitmap? = QRCodeBitmapUtil.createQRCodeBitmap(Jarvis.getNodeID())
        if (bitmap != null) {
            binding.qrcode.setImageBitmap(bitmap)
        }
        if (arguments != null) {
            // Falls back to "0" when the bundle exists but has no "form" key, as happens with a
            // plain QRCodeDialog() plus an empty Bundle.
            from = requireArguments().getString("form", "0")
            val map: HashMap<String, String> = HashMap<String, String>()
            map.put("form", from)
            AppLogger.onEvent(AppEvent.binding_push.name, map)
        }
        // Html.fromHtml with a mode flag exists only from API 24 (N), so older devices use the
        // single-argument overload with the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvTip.text = (Html.fromHtml(
                "请删除设备中不用的app和数据剩余" +
                        "<font color= #FF2501>" +
                        "存储空间越多，收益越高，至少预留60G闲置空间" +
                        "</font>", Html.FROM_HTML_MODE_LEGACY

            ))
            binding.tvTittle.text = (Html.fromHtml(
                "业务：<font color= #FF2501>手机APP业务</font>",
                Html.FROM_HTML_MODE_LEGACY
            ))
        } else {
            binding.tvTip.text = (Html.fromHtml(
                "请删除设备中不用的app和数据剩余" +
                        "<font color= #FF2501>" +
                        "存储空间越多，收益越高，至少预留60G闲置空间" +
                        "</font>"
            ))
            binding.tvTittle.text = (Html.fromHtml(
                "业务：<font color= #FF2501>手机APP业务</font>"
            ))
        }
    }

}
