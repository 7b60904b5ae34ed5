/*
 * Lets a prompt decide whether the pending permission request goes ahead or is dropped.
 */
package com.qiniu.qpermission;

public interface PermissionExecutor {

    /**
     * Execute permission application
     */
    void onExecute();

    /**
     * Do not execute permission application
     */
    void onCancelExecute();
}
