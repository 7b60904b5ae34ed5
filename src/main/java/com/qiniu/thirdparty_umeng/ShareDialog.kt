/*
 * Shows a share dialog anchored to the bottom and sends a ShareEntity to WeChat friends, WeChat
 * Moments or QQ. newInstance packs the entity and a style code into the fragment arguments.
 * onViewCreated reads them back, fills the title and description for that style, and wires the
 * three buttons. Each button runs its share inside lifecycleScope.backGround: an empty URL sends
 * plain text, and any other URL sends a UMWeb link. On success it shows a toast and reports a
 * positive click to dialogInterface; on an error it shows the message and reports a negative
 * click; onFinally then dismisses the dialog.
 */
package com.qiniu.thirdparty_umeng

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.thirdparty_umeng.databinding.DialogShareBinding
import com.qiniu.upd.base.BaseBindingDialogFragment
import com.qiniu.upd.base.ext.toToast
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class ShareDialog: BaseBindingDialogFragment<DialogShareBinding>() {

    // 分享
    lateinit var shareEntity: ShareEntity

    /**
     * Both WeChat buttons call this, and only the SHARE_MEDIA target differs between them; the
     * link title and description are fixed strings, not taken from shareEntity, which must already
     * be set by onViewCreated.
     */
    private fun shareToWx(platform: SHARE_MEDIA) {
        lifecycleScope.backGround {
            doWork {
                // isEmpty checks only the length, so a URL made only of spaces still takes the
                // UMWeb path.
                if (shareEntity.shareURL.isEmpty()){
                    UMengManager.shareText(requireActivity(), shareEntity.shareText, platform)
                }else {
                    val web = UMWeb(shareEntity.shareURL)
                    web.title = "This is music title"
                    web.description = "my description"
                    UMengManager.shareUrl(requireActivity(), web, platform)
                }
                // Reached only if the share call returned without throwing; when dialogInterface
                // is null, no callback is made.
                toToast("分享成功")
                dialogInterface?.onDialogPositiveClick(this@ShareDialog)
            }
            catchError {
                // A throwable with a null message shows no toast, but the negative callback still
                // runs.
                it.message?.let { message -> toToast(message) }
                dialogInterface?.onDialogNegativeClick(this@ShareDialog)
            }
            onFinally {
                dismiss()
            }
        }
    }


    companion object{

        const val STYLE1_SHARE_COMMON = 0
        const val STYLE2_SHARE_INVITE_LOW_REWARD = 1
        /**
         * The values are 0, 1 and 3; a style that matches none of them leaves tvTitle and tvDesc
         * as the layout sets them.
         */
        const val STYLE3_SHARE_INVITE_HIGH_REWARD = 3


        /**
         * 新建Dialog的实例对象
         */
        fun newInstance(
            shareEntity: ShareEntity, // 分享信息
            	/*
            分享第1个版本，分享弹窗
            分享第2个版本，分享邀请弹窗-奖励低
            分享第3个版本，分享邀请弹窗-奖励高
            */
            style: Int, // 填充部分ui，用来展示
        ): ShareDialog {
            // The keys "shareEntity" and "style" must match the ones read in onViewCreated;
            // arguments are kept when the system recreates the fragment.
            val args = Bundle()
            args.putParcelable("shareEntity",shareEntity)
            args.putInt("style",style)
            val fragment = ShareDialog()
            fragment.arguments = args

            return fragment
        }
    }

    init {
        applyGravityStyle(Gravity.BOTTOM) // 从底部弹出
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // API 33 and above use the typed getParcelable and older versions use the untyped form;
        // the !! throws if the fragment was built without the arguments that newInstance sets.
        shareEntity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            arguments?.getParcelable("shareEntity", ShareEntity::class.java)!!
        }else{
            arguments?.getParcelable<ShareEntity>("shareEntity")!!
        }

        // 根据样式，填充tvTitle、tvDesc
        when(arguments?.getInt("style")){
            STYLE1_SHARE_COMMON -> {
                binding.tvTitle.text = Html.fromHtml("确定将 <font color= #02A2FF>1000金币</font> 选定为上游设备?",Html.FROM_HTML_MODE_LEGACY)
                binding.tvDesc.text = Html.fromHtml("确定将 <font color= #02A2FF>1000金币</font> 选定为上游设备?",Html.FROM_HTML_MODE_LEGACY)
            }
            STYLE2_SHARE_INVITE_LOW_REWARD -> {
                binding.tvTitle.text = Html.fromHtml("确定将 <font color= #02A2FF>1000金币</font> 选定为上游设备?",Html.FROM_HTML_MODE_LEGACY)
                binding.tvDesc.text = Html.fromHtml("确定将 <font color= #02A2FF>1000金币</font> 选定为上游设备?",Html.FROM_HTML_MODE_LEGACY)


            }
            STYLE3_SHARE_INVITE_HIGH_REWARD -> {
                binding.tvTitle.text = Html.fromHtml("确定将 <font color= #02A2FF>1000金币</font> 选定为上游设备?",Html.FROM_HTML_MODE_LEGACY)
                binding.tvDesc.text = Html.fromHtml("确定将 <font color= #02A2FF>1000金币</font> 选定为上游设备?",Html.FROM_HTML_MODE_LEGACY)
            }
        }


        // 分享给微信好友
        binding.btn2wx.setOnClickListener {
            // 调用第三方的分享api

            shareToWx(SHARE_MEDIA.WEIXIN)
        }

        // 分享到微信朋友圈
        binding.btn2WXSceneTimeline.setOnClickListener {
            // 调用第三方的分享api

            shareToWx(SHARE_MEDIA.WEIXIN_CIRCLE)
        }

        // 分享给QQ好友
        binding.btn2QQ.setOnClickListener {
            // 调用第三方的分享api
            lifecycleScope.backGround {
                // Same flow as shareToWx, except that plain text goes through
                // shareTextToQQBySystem while links go to SHARE_MEDIA.QQ.
                doWork {
                    if (shareEntity.shareURL.isEmpty()){
                        UMengManager.shareTextToQQBySystem(requireActivity(), shareEntity.shareText)
                    }else {
                        val web = UMWeb(shareEntity.shareURL)
                        web.title = "This is music title"
                        web.description = "my description"
                        UMengManager.shareUrl(requireActivity(), web, SHARE_MEDIA.QQ)
                    }
                    toToast("分享成功")
                    dialogInterface?.onDialogPositiveClick(this@ShareDialog)
                }
                catchError {
                    it.message?.let { message -> toToast(message) }
                    dialogInterface?.onDialogNegativeClick(this@ShareDialog)
                }
                onFinally {
                    dismiss()
                }
            }
        }
    }

}
