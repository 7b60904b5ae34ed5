/*
 * Single hook, called without arguments once a permission fragment attaches.
 */
package com.qiniu.qpermission;

/**
 * Callback when the PermissionsFragment is successfully attached to FragmentActivity
 */
public interface FragmentAttachCallback {
    void onAttach();
}
