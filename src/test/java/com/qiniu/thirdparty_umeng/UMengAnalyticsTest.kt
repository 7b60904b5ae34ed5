/*
 * Checks that AppLogger.onEvent reaches MobclickAgent once the app has started. Umeng's own
 * warning for an empty event id, logged under UMLog, shows that the call arrived.
 */
package com.qiniu.thirdparty_umeng

import com.qiniu.upd.base.manager.AppLogger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UMengAnalyticsTest {

    private fun umLog() = ShadowLog.getLogsForTag("UMLog").joinToString("\n") { it.msg }

    @Test
    fun appEventsReachMobclickAgentOnceTheAppHasStarted() {
        // The app's start runs UMengManager.init, and privacy counts as agreed, so UMConfigure.init has run.
        RuntimeEnvironment.getApplication()
        // Clears the lines from the app's start, so only lines written by the event are searched.
        ShadowLog.clear()

        // Umeng's own check of the event id shows that AppLogger's event reached MobclickAgent.onEvent.
        AppLogger.onEvent("")
        assertTrue(umLog(), umLog().contains("事件ID为null或者为空字符串"))
    }
}
