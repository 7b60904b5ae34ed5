/*
 * Receives the outcome of one permission request in a single call, split into three lists of
 * permission names: granted, denied, and denied forever.
 */
package com.qiniu.qpermission;

import java.util.List;

public interface PermissionCallback {
    /**
     * Callback of permission application result
     *
     * @param grantedList      Authorized permission
     * @param deniedList       Rejected permission
     * @param deniedForeverList Permission rejected forever
     */
    void onComplete(List<String> grantedList,
                    List<String> deniedList, List<String> deniedForeverList);
}
