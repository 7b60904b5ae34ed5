/*
 * Shows a debug screen that lists the .txt log files in the app's external log directory, along
 * with the app version. Each file becomes a focusable button. Tapping a button opens a
 * bottom-anchored dialog that receives the file's absolute path and can open, share or upload that
 * file. checkOpen is the entry point: on a TV app it opens the screen at once, and elsewhere it
 * opens only after four quick taps. The tap counters live in the companion object, so every caller
 * in the process shares them.
 */
package com.qiniu.upd.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.qiniu.droidutil.TVBoxUtil
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.store.QStore
import com.qiniu.upd.base.databinding.ActivityViewLogBinding
import com.qiniu.upd.base.databinding.DialogLogOperateBinding
import com.qiniu.upd.base.ext.toToast
import com.qiniu.upd.base.manager.LogFileUploader
import com.qiniu.upd.base.ui.LoadingDialog
import java.io.File

class ViewLogActivity : BaseBindingActivity<ActivityViewLogBinding>() {

    class LogFileOperateDialog : BaseBindingDialogFragment<DialogLogOperateBinding>() {


        init {
            applyGravityStyle(Gravity.BOTTOM)
        }

        companion object {
            /**
             * The path travels in the arguments bundle, which the fragment framework restores when
             * it recreates the dialog, so no constructor parameter is needed.
             */
            fun newInstance(url: String): LogFileOperateDialog {
                val args = Bundle()
                args.putString("url", url)
                val fragment = LogFileOperateDialog()
                fragment.arguments = args
                return fragment
            }
        }

        /**
         * 打开日志
         */
        private fun openLog(file: File) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets whichever viewer handles the intent read the content URI passed as its data.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val data =
                    QStore.getUriForFile(file, requireActivity())
            intent.setDataAndType(data, "text/plain")
            // On a device with no app that views text (common on TV boxes) the tap does nothing.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        /**
         * 分享日志
         */
        private fun shareLog(file: File) {
            // Any failure here is only printed, including building the URI or finding no chooser
            // target, so a tap can silently do nothing.
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val data =
                        QStore.getUriForFile(file, requireActivity())
                intent.putExtra(Intent.EXTRA_STREAM, data)
                intent.type = "*/*"
                requireActivity().startActivity(
                        Intent.createChooser(
                                intent,
                                "分享"
                        )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // A missing argument becomes an empty path instead of throwing.
            val url = arguments?.getString("url")
                ?: ""
            binding.btnOpen.setOnClickListener {
                openLog(File(url))
            }

            binding.btnShare.setOnClickListener {
                shareLog(File(url))
            }
            binding.btnUpLoad.setOnClickListener {
                lifecycleScope.backGround {
                    // The loading dialog is shown before the upload starts, and onFinally closes
                    // it after either outcome. An error whose message is null shows no toast.
                    LoadingDialog.showLoading(childFragmentManager)
                    doWork {
                        LogFileUploader.uploadLog(url)
                    }
                    catchError {
                        it.message?.toToast()
                    }
                    onFinally {
                        LoadingDialog.cancelLoadingDialog()
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Process-wide tap state: clickCount counts consecutive quick taps, and lastClickTime is
         * the time of the previous tap in milliseconds.
         */
        private var clickCount = 0
        private var lastClickTime: Long = 0L

        /**
         * 点击四次打开工具页面
         */
        fun checkOpen(context: Context) {
            if (TVBoxUtil.isTvApp(context)) {
                context.startActivity(Intent(context, ViewLogActivity::class.java))
                return
            }
            val thisTime = System.currentTimeMillis()
            // Any gap over 500 ms restarts the count. With taps at 0, 300, 700 and 1100 ms, the
            // fourth tap opens the screen. If the gap before a tap is 600 ms, the count drops to 0
            // and that tap counts as the first.
            if (thisTime - lastClickTime > 500) {
                clickCount = 0
            }
            lastClickTime = thisTime
            clickCount++
            if (clickCount < 4) {
                return
            }
            // Resetting here means the next open needs four fresh taps.
            clickCount = 0
            context.startActivity(Intent(context, ViewLogActivity::class.java))
        }
    }


    /**
     * Returns "versionCode:<code> versionName:<name>". If the package lookup throws, it returns an
     * empty string.
     */
    private fun getAppVersion(context: Context): String {
        var appVersion = ""
        try {
            val packInfo: PackageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_CONFIGURATIONS
            )
            appVersion = "versionCode:${packInfo.versionCode} versionName:${packInfo.versionName}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return appVersion
    }


    /**
     * Each click builds a new dialog carrying this file's path.
     */
    private fun setItemClick(view: View, url: String) {
        view.setOnClickListener {
            LogFileOperateDialog.newInstance(url).show(supportFragmentManager, "")
        }
    }

    override fun initView() {
        val filePath = QStore.getExternalFilesPath(this, APPConfig.JARVIS_LOG_DIR)
        Log.d("ViewLogActivity", " filePath $filePath")
        try {
            val fs = File(filePath)
            if (fs.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read, so
                // that case is skipped along with an empty array.
                val files = fs.listFiles()

                if (files != null && files.isNotEmpty()) {
                    for (file in files) {
                        // Only .txt files get a button. Their order follows listFiles, which
                        // guarantees none.
                        if (file.name.endsWith(".txt")) {
                            val button: Button = Button(this)
                            // The int overload of setFocusable needs API 26. The buttons must be
                            // focusable so a D-pad can reach them, and focus grows a button to
                            // 1.15x.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                button.setFocusable(View.FOCUSABLE)
                            }
                            button.setOnFocusChangeListener { view, hasFocus ->
                                Log.d("TVFocus", "  OnFocusChangeListener  $view $hasFocus")
                                if (hasFocus) {
                                    ViewCompat.animate(view).scaleX(1.15f).scaleY(1.15f).start()
                                } else {
                                    ViewCompat.animate(view).scaleX(1f).scaleY(1f).start()
                                }
                            }
                            button.text = file.name
                            binding.llContent.addView(button, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                            setItemClick(button, file.absolutePath)
                        }
                    }
                }
            } else {
                // The tip appears only when the directory is missing. A directory that exists but
                // holds no .txt files leaves the list empty with no tip.
                binding.tvTip.text = "暂无日志"

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The version text is built outside the try block, so it still shows if listing the logs
        // failed. Label and value are joined with no separator.
        val buffer = StringBuffer("")
                .append("app版本").append(getAppVersion(this))
        val debugInfo = buffer.toString()
        binding.tvDebugInfo.text = debugInfo
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button closes the screen. The method returns true for every item, so any
        // other item is consumed without action.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

}
