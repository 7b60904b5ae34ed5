package com.qiniu.thirdparty_umeng

import com.qiniu.droidutil.AppCache
import com.qiniu.upd.base.manager.AppLogger
import com.qiniu.upd.core.util.Utils
import org.junit.Assert.assertFalse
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
    fun appEventsReachMobclickAgentOnceUmengIsInitialised() {
        val app = RuntimeEnvironment.getApplication()
        AppCache.appContext = app
        Utils.init(app)
        AppLogger.logEventCall = null
        ShadowLog.clear()

        // Before init there is no sink: the event is dropped.
        AppLogger.onEvent("")
        assertFalse(umLog().contains("事件ID"))

        // Privacy is agreed, so init runs UMConfigure.init right away.
        UMengManager.init(app, "test", "5f0000000000000000000000", "secret")
        assertTrue(umLog(), umLog().contains("统计SDK初始化成功"))

        // Umeng's own check of the event id shows that AppLogger's event reached MobclickAgent.onEvent.
        AppLogger.onEvent("")
        assertTrue(umLog(), umLog().contains("事件ID为null或者为空字符串"))
    }
}
