/*
 * Checks QDialog through a minimal subclass. The dialog is shown in a FragmentActivity, and the
 * main looper is idled so the fragment transaction runs. The test then confirms the layout view
 * exists and that the listener hears a positive click followed by dismissal, in that order.
 */
package com.qiniu.qbaseframe

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class TipDialog : QDialog() {
    /**
     * Any layout works as long as it contains tvTip, which the test looks up.
     */
    override fun requestLayoutID() = R.layout.default_loadmore_view
}

@RunWith(RobolectricTestRunner::class)
class QDialogTest {
    @Test
    fun layoutIsShownAndListenerHearsClickAndDismiss() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val heard = mutableListOf<Any?>()
        val dialog = TipDialog()
        dialog.applyCancelable(false).applyListener(object : QDialog.DialogInterface {
            override fun onDialogPositiveClick(dialog: DialogFragment, any: Any?) {
                heard.add(any ?: "positive")
            }

            override fun onDismiss(dialog: DialogFragment) {
                heard.add("dismiss")
            }
        }).show(activity.supportFragmentManager, "")
        // show only queues a fragment transaction; idling the main looper commits it and creates
        // the view before requireView is called.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(dialog.requireView().findViewById(R.id.tvTip))

        // Called with no second argument, so the listener gets a null any and records "positive".
        dialog.dialogInterface.onDialogPositiveClick(dialog)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("positive", "dismiss"), heard)
    }
}
