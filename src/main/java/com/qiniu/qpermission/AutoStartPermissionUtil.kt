/*
 * Picks the first vendor autostart page that resolves on the device, falls back to the app's
 * details settings, and starts it.
 */
package com.qiniu.qpermission

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the vendor's autostart manager where the device has one, else the app's details page in
 * the system settings.
 */
object AutoStartPermissionUtil {
    private val autoStartPages = listOf(
        ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
    )

    fun openSetting(context: Context) {
        // List order is the search order; resolveActivity is non-null only when some installed app
        // provides that component.
        val intent = autoStartPages.map { Intent().setComponent(it) }
            .firstOrNull { it.resolveActivity(context.packageManager) != null }
            ?: Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failure to start, such as a component that refuses outside callers, is only
            // printed.
            e.printStackTrace()
        }
    }
}
