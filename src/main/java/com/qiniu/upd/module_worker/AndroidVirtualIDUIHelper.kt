/*
 * Shows a prompt that cannot be cancelled when the node ID from Jarvis is empty, and logs an event
 * first. Both buttons end by finishing all activities and killing the process. The negative button
 * asks for all-files access, checks again, and creates a random virtual ID if none can be read.
 * The positive button opens system settings. As a WorkerActivity extension, it uses that
 * activity's lifecycle scope, binding and fragment manager.
 */
package com.qiniu.upd.module_worker

import android.content.Intent
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.qiniu.droidutil.ActivityManager
import com.qiniu.qbaseframe.QDialog
import com.qiniu.qpermission.QPermissionUtil
import com.qiniu.upd.base.ext.suspendShow2
import com.qiniu.upd.base.ext.toToast
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.base.model.AppEvent
import com.qiniu.upd.base.ui.TipDialog
import com.qiniu.upd.core.util.DeviceUtils
import com.qiniu.upd.sdk.Jarvis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AndroidVirtualIDUIHelper {

    /**
     * 节点 ID 为空时，弹出虚拟 ID 权限提示
     */
    suspend fun WorkerActivity.checkAndroidVirtualID() {
        val nodeID = Jarvis.getNodeID()
        if (TextUtils.isEmpty(nodeID)) {
            AppLogger.onEvent(AppEvent.android_id_empty.name)
            val dialog = TipDialog
                .TipBuild()
                .isNeedCancelBtn(true)
                .setContent("请打开打工仔的虚拟ID权限，用来生成唯一的打工仔ID，请您在设置中进行设置。")
                .setPositiveText("去开启")
                .setNegativeText("找不到设置")
                .isNeedCancelBtn(true)
                .setTittle("虚拟ID权限")
                .autoDismiss(false)
                .build()
                .applyCancelable(false)
                .applyListener(object : QDialog.DialogInterface {
                    override fun onDialogNegativeClick(dialog: DialogFragment) {
                        super.onDialogNegativeClick(dialog)
                        // Runs on Main in the activity's lifecycle scope, so the delays and later
                        // steps are cancelled if the activity is destroyed first.
                        lifecycleScope.launch(Dispatchers.Main) {
                            if (QPermissionUtil.isCanManagerFileAccess(this@checkAndroidVirtualID).not()) {
                                QPermissionUtil.goManagerFileAccess(this@checkAndroidVirtualID)
                            }
                            // The second check runs 800 ms after the request; if access is still
                            // missing, the coroutine shows a toast and returns, leaving the app
                            // running.
                            delay(800)
                            //check2
                            if (QPermissionUtil.isCanManagerFileAccess(this@checkAndroidVirtualID).not()) {
                                toToast("请同意存储权限")
                                return@launch
                            }
                            val readVirtualID = DeviceUtils.getRandomVirtualID()
                            Log.d(
                                "getUdid",
                                " 同意权限后是否有缓存文件  <-> $readVirtualID"
                            )
                            // A random virtual ID is created only when none can be read, so an
                            // existing one is kept.
                            if (TextUtils.isEmpty(readVirtualID)) {
                                DeviceUtils.createRandomVirtualID()
                            }
                            delay(200)
                            // Posting to the root view queues the shutdown on the main thread; all
                            // activities are finished before the process kills itself.
                            binding.root.post {
                                ActivityManager.finishAllActivity()
                                Process.killProcess(Process.myPid())
                            }
                        }
                    }

                    override fun onDialogPositiveClick(
                        dialog: DialogFragment,
                        any: Any?
                    ) {
                        super.onDialogPositiveClick(dialog, any)
                        // Opens the general settings page, not a specific permission screen, then
                        // queues the same finish-and-kill as the negative path.
                        val intent = Intent(Settings.ACTION_SETTINGS)
                        startActivity(intent)
                        binding.root.post {
                            ActivityManager.finishAllActivity()
                            Process.killProcess(Process.myPid())
                        }
                    }

                    override fun onDismiss(dialog: DialogFragment?) {
                        super.onDismiss(dialog)
                    }
                })
            // Reached only on the empty-ID path; a non-empty node ID makes this function return
            // without showing anything.
            dialog.suspendShow2(supportFragmentManager)
        }
    }
}
