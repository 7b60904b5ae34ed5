/*
 * One-off effects for the UI: an app guide that carries a WindowBean, or the app clone dialog.
 */
package com.qiniu.upd.module_worker

import com.qiniu.upd.module_worker.guidance.WindowBean

/**
 * @desc: vm 发出，ui 接收
 */
sealed class WorkerUiEffect {
    data class ShowAppGuide(val windowBean: WindowBean) : WorkerUiEffect()
    object ShowAppCloneDialog : WorkerUiEffect()
}
