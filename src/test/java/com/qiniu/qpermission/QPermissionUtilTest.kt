package com.qiniu.qpermission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QPermissionUtilTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)
    private var result: List<List<String>>? = null
    private val callback = PermissionCallback { granted, denied, forever -> result = listOf(granted, denied, forever) }

    @Test
    fun heldPermissionsAreGrantedAtOnce() {
        app.grantPermissions(CAMERA)
        QPermissionUtil.requestPermission(activity, listOf(CAMERA), callback)
        assertEquals(listOf(listOf(CAMERA), listOf(), listOf()), result)
    }

    @Test
    fun answerIsSortedIntoGrantedDeniedAndDeniedForever() {
        QPermissionUtil.requestPermission(activity, listOf(CAMERA, RECORD_AUDIO, READ_CONTACTS), callback)
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA, RECORD_AUDIO, READ_CONTACTS), request.requestedPermissions.toList())

        // The user allows the camera, denies the microphone and denies contacts with "don't ask again".
        app.grantPermissions(CAMERA)
        app.denyPermissions(RECORD_AUDIO, READ_CONTACTS)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED)
        )
        assertEquals(listOf(listOf(CAMERA), listOf(RECORD_AUDIO), listOf(READ_CONTACTS)), result)
    }
}
