/*
 * Opens the app's debug screen from the started app and checks that its controls act on the app.
 * open() long-presses the log icon and builds DebugActivity from the recorded intent, since
 * Robolectric only records starts. The first test changes the player choice and the keep-alive
 * switches and waits for the saved config to show them. It then stops and starts the node, kills
 * the services' processes and opens the log screen. The second test switches the env and checks
 * the restart steps. Each test starts its own AppHost and stops it at the end.
 */
package com.qiniu.upd.module_worker

import android.app.ActivityManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Process
import android.widget.CheckBox
import android.widget.RadioGroup
import com.qiniu.upd.base.ViewLogActivity
import com.qiniu.upd.base.manager.AppConfigManager
import com.qiniu.upd.base.manager.swith.EnvType
import com.qiniu.upd.base.manager.swith.SwitchEnvHelper
import com.qiniu.upd.host.AppHost
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.JarvisState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class DebugActivityTest {
    /** The long press on the log icon of the started app opens the debug screen. */
    private fun open(host: AppHost): DebugActivity {
        // Clears earlier starts, so the next started activity read below is the one the long press
        // caused.
        shadowOf(host.app).clearNextStartedActivities()
        assertTrue(host.activity.requireViewById<android.view.View>(R.id.ivGoViewLog).performLongClick())
        val intent = shadowOf(host.app).nextStartedActivity
        assertEquals(DebugActivity::class.java.name, intent.component!!.className)
        // setup() runs create through visible, so the screen's views and the config it loads are
        // live.
        return Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
    }

    @Test
    fun controlsTakeEffect() {
        val host = AppHost()
        host.awaitNode()
        val debug = open(host)
        val jobs = host.app.getSystemService(JobScheduler::class.java)!!
        // Taken before any switch changes, so the finally block can set isEnableWorkALive back on
        // this same config object.
        val config = AppConfigManager.keepAliveConfig
        try {
            // The player choice shows the config service's (stand-in data: TV MediaPlayer, mobile AudioTrack).
            val tv = debug.requireViewById<RadioGroup>(R.id.rgTVPlayer)
            val mobile = debug.requireViewById<RadioGroup>(R.id.rgMobilePlayer)
            // Waits because the choices are filled in from the config once it arrives, not at
            // creation.
            host.services.await { tv.checkedRadioButtonId == R.id.rbTVPlayerMedia && mobile.checkedRadioButtonId == R.id.rbMobilePlayerAudioTrack }
            tv.check(R.id.rbTVPlayerNull)
            debug.requireViewById<android.view.View>(R.id.btnPlayer).performClick()
            // Checking rbTVPlayerNull set tvBoxPlayerStrategy to 0, while mobilePlayerStrategy
            // kept the 2 it showed. The match is on the whole saved string.
            host.services.await { runBlocking { AppConfigManager.getAppConfig("key_silence_player", false) }.value == "{\"tvBoxPlayerStrategy\":0,\"mobilePlayerStrategy\":2}" }

            // Keep-alive switches: saved and read back by the next debug screen.
            debug.requireViewById<CheckBox>(R.id.checkboxWork).isChecked = false
            debug.requireViewById<android.view.View>(R.id.btnAlive).performClick()
            // Only this field is checked, with contains, so the other saved keep-alive fields may
            // appear in any form.
            host.services.await { runBlocking { AppConfigManager.getAppConfig(AppConfigManager.KEY_KEEP_ALIVE, false) }.value.contains("\"isEnableWorkALive\":false") }
            // A second debug screen reads the saved value back, which shows it was persisted and
            // not just kept in the first screen's views.
            assertFalse(open(host).requireViewById<CheckBox>(R.id.checkboxWork).isChecked)

            // Stop and start: keep-alive and the node.
            debug.requireViewById<android.view.View>(R.id.btnStopJarvis).performClick()
            host.services.drive()
            assertEquals(JarvisState.IDLE, Jarvis.getJarvisState())
            // After the stop there is no pending job with id 10; after the start below, one exists
            // again.
            assertNull(jobs.getPendingJob(10))
            debug.requireViewById<android.view.View>(R.id.btnStartJarvis).performClick()
            host.services.await { Jarvis.getJarvisState() == JarvisState.RUNNING }
            assertNotNull(jobs.getPendingJob(10))

            // The log screen, and the kill buttons end the node's processes.
            shadowOf(host.app.getSystemService(ActivityManager::class.java)!!).setProcesses(listOf(
                ActivityManager.RunningAppProcessInfo(host.app.packageName + ":UPDService", 4301, null),
                ActivityManager.RunningAppProcessInfo(host.app.packageName + ":AgentService", 4302, null)))
            debug.requireViewById<android.view.View>(R.id.btnKillUpd).performClick()
            debug.requireViewById<android.view.View>(R.id.btnKillAgent).performClick()
            assertTrue(ShadowProcess.wasKilled(4301) && ShadowProcess.wasKilled(4302))
            debug.requireViewById<android.view.View>(R.id.btnViewLog).performClick()
            // The log screen is started from the debug activity, so its own shadow records the
            // start.
            assertEquals(ViewLogActivity::class.java.name, shadowOf(debug).nextStartedActivity.component!!.className)
        } finally {
            config.isEnableWorkALive = true
            host.stop()
        }
    }

    @Test
    fun envSwitchSavesTheEnvAndRestartsTheApp() {
        val host = AppHost()
        host.awaitNode()
        val debug = open(host)
        debug.requireViewById<android.view.View>(R.id.btnSwitchEnv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Cleared after the dialog opens, so the next started activity read is the restart's
        // launcher.
        shadowOf(host.app).clearNextStartedActivities()
        dialog.requireViewById<android.view.View>(com.qiniu.upd.base.R.id.dev_btn).performClick()

        // The restart that BaseApp registers: keep-alive stopped, the launcher again, this process ended.
        assertNull(host.app.getSystemService(JobScheduler::class.java)!!.getPendingJob(10))
        val launched: Intent = shadowOf(host.app).nextStartedActivity
        assertEquals(WorkerActivity::class.java.name, launched.component!!.className)
        // The restart ends this process too, which ShadowProcess records for the test's own pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // The next start runs on the saved env.
        SwitchEnvHelper.get().init(host.app, true)
        assertEquals(EnvType.Dev, SwitchEnvHelper.get().currentEnv)
        host.stop()
    }
}
