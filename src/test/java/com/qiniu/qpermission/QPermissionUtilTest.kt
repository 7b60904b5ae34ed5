/*
 * Tests QPermissionUtil's runtime-permission and settings-screen requests against a Robolectric
 * FragmentActivity. The runtime tests pass one shared callback that stores the granted, denied and
 * denied-forever lists in result. They then produce the system's answer by hand: grant or deny
 * through the application shadow, idle the main looper so the request reaches the activity, and
 * call onRequestPermissionsResult with the request's own code. The last test checks that a
 * notification-listener request and ActivityResultUtil.startForActivityResult still resume after
 * the host activity is recreated.
 */
package com.qiniu.qpermission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QPermissionUtilTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and a null
     * result.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)
    /**
     * Null until the callback fires; the tests compare it with three lists in the order granted,
     * denied, denied forever.
     */
    private var result: List<List<String>>? = null
    private val callback = PermissionCallback { granted, denied, forever -> result = listOf(granted, denied, forever) }

    @Test
    fun heldPermissionsAreGrantedAtOnce() {
        // The permission is granted before the request, so the callback has already run when the
        // next line returns, with no looper idling and no answer.
        app.grantPermissions(CAMERA)
        QPermissionUtil.requestPermission(activity, listOf(CAMERA), callback)
        assertEquals(listOf(listOf(CAMERA), listOf(), listOf()), result)
    }

    @Test
    fun answerIsSortedIntoGrantedDeniedAndDeniedForever() {
        QPermissionUtil.requestPermission(activity, listOf(CAMERA, RECORD_AUDIO, READ_CONTACTS), callback)
        // Idling the main looper lets the pending request reach the activity, so
        // lastRequestedPermission can be read.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA, RECORD_AUDIO, READ_CONTACTS), request.requestedPermissions.toList())

        // The user allows the camera, denies the microphone and denies contacts with "don't ask again".
        app.grantPermissions(CAMERA)
        app.denyPermissions(RECORD_AUDIO, READ_CONTACTS)
        // Only RECORD_AUDIO shows a rationale; both are denied, so that flag alone puts it in
        // denied and READ_CONTACTS in denied forever.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        // The answer reuses the request's code and permission order, so the int array lines up:
        // CAMERA granted, the other two denied.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED)
        )
        assertEquals(listOf(listOf(CAMERA), listOf(RECORD_AUDIO), listOf(READ_CONTACTS)), result)
    }

    @Test
    fun requestsInQuickSuccessionEachGetAnAnswer() {
        val answered = mutableListOf<List<String>>()
        // Each request gets its own callback that appends only its granted list, so answered.size
        // counts answered callbacks whatever the lists hold.
        QPermissionUtil.requestPermission(activity, listOf(CAMERA)) { granted, _, _ -> answered.add(granted) }
        QPermissionUtil.requestPermission(activity, listOf(RECORD_AUDIO)) { granted, _, _ -> answered.add(granted) }
        shadowOf(Looper.getMainLooper()).idle()
        // The system asks for one set at a time and refuses the other at once, with an empty answer.
        val request = shadowOf(activity).lastRequestedPermission
        // Only the request that reached the activity is granted and answered here; the other must
        // already have been answered for answered to reach two entries.
        app.grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertEquals(2, answered.size)
    }

    @Test
    fun settingsScreensAnswerTheCallerAcrossARecreatedHost() {
        // A controller rather than the activity, so recreate() can replace the activity while
        // host.get() returns the current one.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var back = false
        var answer: ActivityResult? = null
        // Both launches run on the main dispatcher and suspend until their screens return; back
        // and answer show whether each one resumed.
        CoroutineScope(Dispatchers.Main).launch {
            QPermissionUtil.requestAccessNotificationListener(host.get())
            back = true
        }
        CoroutineScope(Dispatchers.Main).launch {
            answer = ActivityResultUtil.startForActivityResult(host.get(), Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The request code of the queued activity-for-result, kept so the result can be dispatched
        // later to the recreated host's registry.
        val code = shadowOf(host.get()).nextStartedActivityForResult.requestCode
        shadowOf(host.get()).clearNextStartedActivities()

        // The device turns while the settings screens are open: the host is made anew, and neither screen opens again.
        host.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation nothing is started again, and back is already true, while the overlay
        // request is still waiting on its code.
        assertNull(shadowOf(host.get()).nextStartedActivity)
        assertTrue(back)
        // RESULT_OK is dispatched under the saved code to the new activity's registry and must
        // reach the coroutine that was started on the old activity.
        host.get().activityResultRegistry.dispatchResult(code, RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RESULT_OK, answer!!.resultCode)
    }
}
