package com.qiniu.upd.module_worker.guidance

sealed class WindowDialogUIEffect {
    /**
     * It is only sent with true, once the node is RUNNING.
     */
    data class NodeStateUpdate(val isBind: Boolean) : WindowDialogUIEffect()
}
