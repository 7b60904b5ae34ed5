/*
 * Shows each dialog on a Robolectric FragmentActivity and awaits its suspending show with async on
 * Dispatchers.Main, which runs on the paused main looper. show idles the looper so the coroutine
 * starts and the dialog's binding is laid out. A button click resumes the coroutine, and finish
 * idles again before it reads the Deferred. The privacy test has two coroutines wait on one dialog
 * and recreates the activity before clicking agree, so both must resume from the restored dialog
 * instance.
 */
package com.qiniu.upd.base.ui

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.qiniu.upd.base.ext.suspendShow3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dialogs' buttons, as their suspending shows report them (TipDialog's suspendShow3, PrivacyPolicyDialog's tryShow2). */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalCoroutinesApi::class)
class TipDialogTest {

    private fun show(): Pair<TipDialog, Deferred<Boolean>> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = TipDialog.TipBuild().setTittle("T").setContent("C")
            .setPositiveText("yes").setNegativeText("no").isNeedCancelBtn(true).autoDismiss(false).build()
        // The coroutine only starts when the main looper is idled; until then the dialog is not
        // shown.
        val result = CoroutineScope(Dispatchers.Main).async { dialog.suspendShow3(activity.supportFragmentManager) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("C", dialog.binding.tvContent.text.toString())
        return Pair(dialog, result)
    }

    private fun finish(dialog: TipDialog, result: Deferred<Boolean>): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(result.isCompleted)
        // After a click the dialog must be released or hidden, even though autoDismiss(false) was
        // set.
        assertTrue(dialog.dialog == null || !dialog.dialog!!.isShowing)
        // getCompleted throws if the Deferred has not completed, which is why isCompleted is
        // checked first; it also needs the ExperimentalCoroutinesApi opt-in.
        return result.getCompleted()
    }

    @Test
    fun positiveButtonGivesTrue() {
        val (dialog, result) = show()
        assertEquals("yes", dialog.binding.btnConfirm.text.toString())
        dialog.binding.btnConfirm.performClick()
        assertTrue(finish(dialog, result))
    }

    @Test
    fun negativeButtonGivesFalse() {
        val (dialog, result) = show()
        dialog.binding.btnCancel.performClick()
        assertEquals(false, finish(dialog, result))
    }

    @Test
    fun privacyAgreeResumesEveryWaiterAlsoAfterTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The dialog is shown directly first, so both tryShow2 calls below meet a dialog that is
        // already showing.
        PrivacyPolicyDialog().show(screen.get().supportFragmentManager, "")
        shadowOf(Looper.getMainLooper()).idle()
        val waiters = List(2) { CoroutineScope(Dispatchers.Main).async { PrivacyPolicyDialog.tryShow2(screen.get().supportFragmentManager) } }
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also asserts that after recreation the fragment manager holds exactly one
        // PrivacyPolicyDialog, the restored one, and its agree button is the one clicked.
        screen.get().supportFragmentManager.fragments.filterIsInstance<PrivacyPolicyDialog>().single().binding.agree.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(waiters.all { it.isCompleted })
    }
}
