/*
 * Exercises ShareDialog inside a FragmentActivity by clicking its share buttons. Each test then
 * checks the activity started, the latest toast, the listener's positive or negative event, and
 * whether the dialog is still added. installWeChat makes the package manager report an activity
 * that accepts text/plain ACTION_SEND, so a share can go out through the system chooser. Without
 * it the share fails and is reported as negative.
 */
package com.qiniu.thirdparty_umeng

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.qiniu.droidutil.AppCache
import com.qiniu.qbaseframe.QDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {
    /**
     * Listener calls in order; one test may show several dialogs, and this list spans all of them.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        AppCache.appContext = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun show(entity: ShareEntity): ShareDialog {
        val dialog = ShareDialog.newInstance(entity, ShareDialog.STYLE1_SHARE_COMMON)
        dialog.applyListener(object : QDialog.DialogInterface {
            override fun onDialogPositiveClick(dialog: DialogFragment) { events += "positive" }
            override fun onDialogNegativeClick(dialog: DialogFragment) { events += "negative" }
        })
        dialog.show(activity.supportFragmentManager, "share")
        // Idling runs the fragment transaction, so the dialog's binding exists before a button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun installWeChat() {
        val share = ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity")
        // Adds an activity for the package with an ACTION_SEND text/plain filter, so a send intent
        // aimed at that package resolves.
        shadowOf(activity.packageManager).addActivityIfNotPresent(share)
        shadowOf(activity.packageManager).addIntentFilterForActivity(share,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
    }

    @Test
    fun textGoesToWeChatThroughTheShareSheet() {
        installWeChat()
        // An empty shareURL with non-empty text sends the share as text.
        val dialog = show(ShareEntity(shareURL = "", shareText = "join my node"))
        dialog.binding.btn2wx.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The share goes through the system chooser, which wraps a send intent limited to the
        // target package.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.tencent.mm", send.`package`)
        assertEquals("join my node", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("positive"), events)
        // A success shows the success toast, reports positive and dismisses the dialog.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isAdded)
    }

    @Test
    fun missingAppIsAnErrorAndLeavingIsACancel() {
        // No WeChat on the device: the share fails, the error is shown and reported negative.
        var dialog = show(ShareEntity(shareURL = "https://share.example/n/1", shareText = ""))
        // With a URL and no matching app, the btn2WXSceneTimeline share fails: an error toast
        // naming the platform, a negative event, and the dialog closed.
        dialog.binding.btn2WXSceneTimeline.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("negative"), events)
        assertEquals("WEIXIN_CIRCLE app is not installed", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isAdded)

        // No QQ: text to QQ fails before the system share, with UnInstalledException's message.
        show(ShareEntity(shareURL = "", shareText = "join my node")).binding.btn2QQ.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("negative", "negative"), events)
        assertEquals("您还为安装QQ", ShadowToast.getTextOfLatestToast())

        // The user left before the share: a cancel, which is neither success nor error, only closes the dialog.
        installWeChat()
        dialog = show(ShareEntity(shareURL = "", shareText = "join my node"))
        dialog.binding.btn2wx.performClick()
        // The activity finishes right after the click and before idling, so the share never
        // starts: nothing is launched, no event is added and the dialog is gone.
        activity.finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("negative", "negative"), events)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(dialog.isAdded)
    }
}
