/*
 * Hook that shows a prompt and then resolves it through the given executor.
 */
package com.qiniu.qpermission;

public interface RequestTipAdapter {
    /**
     * The user will display prompt information when performing permission application
     */
    void showTip(final PermissionExecutor executor);
}
