/*
 * Bundles the worker state, its menu list, a revenue-strategy flag and the node remark.
 */
package com.qiniu.upd.module_worker

class WorkerUIState(
    val jarvisUIState: JarvisUIState, val menus: List<OperationMenu>,
    val hasRevenueStrategyURL: Boolean, var nodeRemark: String
)
