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

/** TipDialog's buttons, as suspendShow3 reports them. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalCoroutinesApi::class)
class TipDialogTest {

    private fun show(): Pair<TipDialog, Deferred<Boolean>> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = TipDialog.TipBuild().setTittle("T").setContent("C")
            .setPositiveText("yes").setNegativeText("no").isNeedCancelBtn(true).autoDismiss(false).build()
        val result = CoroutineScope(Dispatchers.Main).async { dialog.suspendShow3(activity.supportFragmentManager) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("C", dialog.binding.tvContent.text.toString())
        return Pair(dialog, result)
    }

    private fun finish(dialog: TipDialog, result: Deferred<Boolean>): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(result.isCompleted)
        assertTrue(dialog.dialog == null || !dialog.dialog!!.isShowing)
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
}
