/*
 * Callers add the fragment, wait for its attach callback, then call requestPermission. The answer
 * arrives in onRequestPermissionsResult, which sorts each permission into a list and reports the
 * three lists through the permission callback.
 */
package com.qiniu.qpermission

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * Headless fragment that asks for runtime permissions. It tells its attach callback when it is
 * attached, sorts the answer into granted, denied and denied-forever (denied with no rationale to
 * show), then removes itself.
 */
class PermissionFragment : Fragment() {
    private var attachCallback: FragmentAttachCallback? = null
    private var permissionCallback: PermissionCallback? = null

    fun setOnAttachCallback(callback: FragmentAttachCallback) {
        attachCallback = callback
    }

    fun setOnPermissionCallback(callback: PermissionCallback?) {
        permissionCallback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fired after super.onAttach so the fragment is already attached when the callback asks
        // for permissions.
        attachCallback?.onAttach()
    }

    @Suppress("DEPRECATION")
    fun requestPermission(permissions: Array<String>) {
        requestPermissions(permissions, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = arrayListOf<String>()
        val denied = arrayListOf<String>()
        val deniedForever = arrayListOf<String>()
        permissions.forEachIndexed { i, p ->
            when {
                // getOrNull treats a missing result as not granted, for example when grantResults
                // is shorter than permissions or empty.
                grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED -> granted.add(p)
                shouldShowRequestPermissionRationale(p) -> denied.add(p)
                else -> deniedForever.add(p)
            }
        }
        // The fragment is removed before the callback runs; commitAllowingStateLoss lets the
        // removal go through even after the host's state is saved.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        permissionCallback?.onComplete(granted, denied, deniedForever)
    }

    private companion object {
        const val REQUEST_CODE = 777
    }
}
