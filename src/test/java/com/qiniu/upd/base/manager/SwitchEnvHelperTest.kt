/*
 * Checks that SwitchEnvHelper saves a switched environment for the next init instead of applying
 * it at once, and fires the registered callback once per real switch. It must also ignore both the
 * switch and the saved value when init gets false. One helper and one application are reused
 * throughout, so each init call rereads what earlier switches saved.
 */
package com.qiniu.upd.base.manager

import com.qiniu.upd.base.manager.swith.EnvType
import com.qiniu.upd.base.manager.swith.SwitchEnvHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SwitchEnvHelperTest {
    @Test
    fun switchSavesTheEnvAndFiresTheCallback() {
        val app = RuntimeEnvironment.getApplication()
        val helper = SwitchEnvHelper.get()
        helper.init(app, true)
        assertEquals(EnvType.Release, helper.currentEnv)
        var fired = 0
        SwitchEnvHelper.regist(true) { fired++ }

        // Release to Dev is a real change, so switchEnv returns true and the callback runs once.
        assertTrue(helper.switchEnv(EnvType.Dev))
        assertEquals(1, fired)
        // The restart callback applies it: this process stays on Release, the next start reads Dev.
        assertEquals(EnvType.Release, helper.currentEnv)
        helper.init(app, true)
        assertEquals(EnvType.Dev, helper.currentEnv)

        // Dev is already the saved env, so switching to it again returns false and fires nothing.
        assertFalse(helper.switchEnv(EnvType.Dev))
        assertEquals(1, fired)

        // A release build neither switches nor reads the saved env.
        helper.init(app, false)
        assertEquals(EnvType.Release, helper.currentEnv)
        assertFalse(helper.switchEnv(EnvType.Beta))
        assertEquals(1, fired)
    }
}
