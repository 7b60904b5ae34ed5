/*
 * Lists the kinds of operation menu entries an OperationMenu can carry.
 */
package com.qiniu.upd.module_worker

enum class MenuType {
    BIND_DEV,
    BATTERY,
    AUTOSTART,
    UPNP,
    APP_CLONE,
    NOTIFY_ACCESS,
    ACCESSIBILITY
}
