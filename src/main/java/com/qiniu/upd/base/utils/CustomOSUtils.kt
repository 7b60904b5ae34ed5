/*
 * Both public calls go through find, which needs a listed brand (matched case-insensitively) and a
 * non-empty version property, so the name and the version always come from the same source. System
 * properties are read through reflection on the hidden SystemProperties class, and any failure
 * counts as an empty value.
 */
package com.qiniu.upd.base.utils

import android.os.Build

/**
 * The vendor system on top of Android (its name, and its version from the vendor's system
 * property), chosen by the device brand. Other brands, or a device without the property, report
 * "Android" and the Android release.
 */
object CustomOSUtils {
    private class CustomOS(val name: String, val versionProperty: String)

    private val byBrand = mapOf(
        "huawei" to CustomOS("EMUI", "ro.build.version.emui"),
        "honor" to CustomOS("MagicOS", "ro.build.version.magic"),
        "xiaomi" to CustomOS("MIUI", "ro.miui.ui.version.name"),
        "redmi" to CustomOS("MIUI", "ro.miui.ui.version.name"),
        "oppo" to CustomOS("ColorOS", "ro.build.version.opporom"),
        "realme" to CustomOS("ColorOS", "ro.build.version.opporom"),
        "oneplus" to CustomOS("OxygenOS", "ro.oxygen.version"),
        "vivo" to CustomOS("OriginOS", "ro.vivo.os.version"),
        "meizu" to CustomOS("Flyme", "ro.build.display.id"),
        "samsung" to CustomOS("OneUI", "ro.build.version.oneui")
    )

    private fun find(brand: String): CustomOS? {
        val os = byBrand[brand.lowercase()] ?: return null
        /**
         * For example, a listed brand whose property is empty yields "Android" and
         * Build.VERSION.RELEASE, rather than a vendor name with no version.
         */
        return if (systemProperty(os.versionProperty).isEmpty()) null else os
    }

    fun getCustomOS(brand: String): String = find(brand)?.name ?: "Android"

    fun getCustomOSVersion(brand: String): String =
        find(brand)?.let { systemProperty(it.versionProperty) } ?: Build.VERSION.RELEASE

    private fun systemProperty(key: String): String {
        return try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java, String::class.java)
                .invoke(null, key, "") as String
        } catch (e: Exception) {
            ""
        }
    }
}
