/*
 * Maps each worker state to its status string resource and an eventID from 0 to 3.
 */
package com.qiniu.upd.module_worker

enum class JarvisUIState(val tipStrRes: Int, val eventID: Int) {
    IDLE(R.string.not_running, 0),
    RUNNING(R.string.running, 1),
    OFFLINE(R.string.node_offline, 2),
    PAUSED_NET_MOBILE(R.string.paused_net_mobile, 3)
}
