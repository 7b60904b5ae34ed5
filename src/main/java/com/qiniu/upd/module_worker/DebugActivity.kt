/*
 * Debug screen whose buttons switch environment, open the log viewer, restart the app, start or
 * stop Jarvis with keep-alive, and kill the UPDService or AgentService child process by name. It
 * also reads and saves two configs through AppConfigManager. The player strategy config is stored
 * as JSON under "key_silence_player", and the keep-alive config under KEY_KEEP_ALIVE. Each read or
 * save runs in lifecycleScope.backGround; errors are printed and toasted, and a loading dialog
 * covers each save until onFinally.
 */
package com.qiniu.upd.module_worker

import android.content.Context
import android.content.Intent
import android.os.Process
import androidx.lifecycle.lifecycleScope
import com.qiniu.droidutil.ActivityManager
import com.qiniu.droidutil.JsonUtils
import com.qiniu.keepalive.QKeepAliveManager
import com.qiniu.qbaseframe.ext.backGround
import com.qiniu.upd.base.BaseBindingActivity
import com.qiniu.upd.base.ViewLogActivity
import com.qiniu.upd.base.ext.toToast
import com.qiniu.upd.base.manager.AppConfigManager
import com.qiniu.upd.base.manager.swith.EnvSwitchDialog
import com.qiniu.upd.base.model.AppConfig
import com.qiniu.upd.base.ui.LoadingDialog
import com.qiniu.upd.core.manager.player.PlayerStrategy
import com.qiniu.upd.core.model.PlayerConfig
import com.qiniu.upd.module_worker.databinding.ActivityDebegBinding
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.JarvisState

class DebugActivity : BaseBindingActivity<ActivityDebegBinding>() {
    override fun initView() {

        binding.btnSwitchEnv.setOnClickListener {
            EnvSwitchDialog(this).show()
        }

        binding.btnViewLog.setOnClickListener {
            startActivity(Intent(this, ViewLogActivity::class.java))
        }

        // Restart sequence: finish every tracked activity, start the package's launch intent, then
        // kill this process, so the app comes back up in a new process.
        binding.btnKS.setOnClickListener {
            Thread.sleep(500)
            ActivityManager.finishAllActivity()

            val intent = packageManager.getLaunchIntentForPackage(packageName)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            Process.killProcess(Process.myPid())

        }

        binding.btnStartJarvis.setOnClickListener {
            // Starts only from IDLE, so repeated taps do not start Jarvis twice; keep-alive is
            // started after Jarvis.
            if (Jarvis.getJarvisState() == JarvisState.IDLE) {
                Jarvis.start(this)
                QKeepAliveManager.start(this)
            }
        }

        binding.btnStopJarvis.setOnClickListener {
            // Stopping runs in the reverse order of starting: keep-alive first, then Jarvis.
            if (Jarvis.getJarvisState() != JarvisState.IDLE) {
                QKeepAliveManager.stop(this)
                Jarvis.stop(this)
            }
        }

        binding.btnKillUpd.setOnClickListener {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager

            // 获取正在运行的进程列表
            val list: List<android.app.ActivityManager.RunningAppProcessInfo> = activityManager.runningAppProcesses

            // -11111 is a sentinel meaning no process with the wanted name was found.
            var pid: Int = -11111

            // The labeled run lets return@loop leave the for loop at the first match, so only the
            // first process named "<package>:UPDService" is used.
            run loop@{
                for (process in list) {
                    if (process.processName == "$packageName:UPDService") {
                        pid = process.pid
                        return@loop
                    }
                }
            }

            // Kills only when a match was found; otherwise the tap does nothing.
            if (pid != -11111) {
                Process.killProcess(pid)
            }
        }

        // Same lookup and kill as btnKillUpd, but for the ":AgentService" process.
        binding.btnKillAgent.setOnClickListener {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager

            // 获取正在运行的进程列表
            val list: List<android.app.ActivityManager.RunningAppProcessInfo> = activityManager.runningAppProcesses

            var pid: Int = -11111

            run loop@{
                for (process in list) {
                    if (process.processName == "$packageName:AgentService") {
                        pid = process.pid
                        return@loop
                    }
                }
            }

            if (pid != -11111) {
                Process.killProcess(pid)
            }
        }

        // Runs once when the view is set up, preselecting the radio groups from the saved player
        // config.
        lifecycleScope.backGround {
            doWork {
                val config = AppConfigManager.getAppConfig("key_silence_player")
                // If the stored value parses to null, the block ends and both groups keep their
                // layout state.
                val playerConfig = JsonUtils.parseObject(config.value, PlayerConfig::class.java) ?: return@doWork

                // A strategy value matching none of the three entries checks nothing in that
                // group.
                when (playerConfig.tvBoxPlayerStrategy) {
                    PlayerStrategy.NUll.strategy -> binding.rgTVPlayer.check(R.id.rbTVPlayerNull)
                    PlayerStrategy.MediaPlayer.strategy -> binding.rgTVPlayer.check(R.id.rbTVPlayerMedia)
                    PlayerStrategy.AudioTrack.strategy -> binding.rgTVPlayer.check(R.id.rbTVPlayerAudioTrack)
                }

                when (playerConfig.mobilePlayerStrategy) {
                    PlayerStrategy.NUll.strategy -> binding.rgMobilePlayer.check(R.id.rbMobilePlayerNull)
                    PlayerStrategy.MediaPlayer.strategy -> binding.rgMobilePlayer.check(R.id.rbMobilePlayerMedia)
                    PlayerStrategy.AudioTrack.strategy -> binding.rgMobilePlayer.check(R.id.rbMobilePlayerAudioTrack)
                }
            }
            // Any failure in reading or parsing ends up here, and only a non-null message is
            // toasted.
            catchError {
                it.printStackTrace()
                it.message?.toToast()
            }
        }

        binding.btnPlayer.setOnClickListener {
            val chooseTV = binding.rgTVPlayer.checkedRadioButtonId
            // checkedRadioButtonId is -1 when no button is checked, so <= 0 rejects an empty
            // choice before anything is saved.
            if (chooseTV <= 0) {
                "未选中".toToast()
                return@setOnClickListener
            }
            val chooseMobile = binding.rgMobilePlayer.checkedRadioButtonId
            if (chooseMobile <= 0) {
                "未选中".toToast()
                return@setOnClickListener
            }

            // Maps the checked radio id to its strategy value; an unexpected id falls back to the
            // NUll strategy.
            val tvStrategy = when (chooseTV) {
                R.id.rbTVPlayerNull -> PlayerStrategy.NUll.strategy
                R.id.rbTVPlayerMedia -> PlayerStrategy.MediaPlayer.strategy
                R.id.rbTVPlayerAudioTrack -> PlayerStrategy.AudioTrack.strategy
                else -> PlayerStrategy.NUll.strategy
            }

            val mobileStrategy = when (chooseMobile) {
                R.id.rbMobilePlayerNull -> PlayerStrategy.NUll.strategy
                R.id.rbMobilePlayerMedia -> PlayerStrategy.MediaPlayer.strategy
                R.id.rbMobilePlayerAudioTrack -> PlayerStrategy.AudioTrack.strategy
                else -> PlayerStrategy.NUll.strategy
            }

            // The dialog opened here is closed in onFinally, whether the save succeeds or throws.
            LoadingDialog.showLoading(supportFragmentManager)
            lifecycleScope.backGround {
                doWork {
                    // Builds a new config record from scratch rather than editing the one read at
                    // startup; the value is PlayerConfig serialized to JSON.
                    val config = AppConfig()
                    config.name = "key_silence_player"
                    val playerConfig = PlayerConfig()
                    playerConfig.tvBoxPlayerStrategy = tvStrategy
                    playerConfig.mobilePlayerStrategy = mobileStrategy
                    config.value = JsonUtils.toJson(playerConfig)
                    // The third argument is false here, while the keep-alive save passes true.
                    AppConfigManager.saveAppConfig(config, true, false)
                }
                catchError {
                    it.printStackTrace()
                    it.message?.toToast()
                }
                onFinally {
                    LoadingDialog.cancelLoadingDialog()
                }
            }
        }

        // Checkboxes start from the keep-alive flags current when the screen is built.
        binding.checkboxWork.isChecked = AppConfigManager.keepAliveConfig.isEnableWorkALive
        binding.checkboxFileLock.isChecked = AppConfigManager.keepAliveConfig.isEnableFileLockALive

        binding.btnAlive.setOnClickListener {
            // The checkbox states are written onto the object returned by keepAliveConfig on the
            // main thread. Only then is it serialized in the background, so the saved JSON
            // reflects the boxes at tap time.
            val keepAliveConfig = AppConfigManager.keepAliveConfig
            keepAliveConfig.isEnableWorkALive = binding.checkboxWork.isChecked
            keepAliveConfig.isEnableFileLockALive = binding.checkboxFileLock.isChecked

            LoadingDialog.showLoading(supportFragmentManager)
            lifecycleScope.backGround {
                doWork {
                    val config = AppConfig()
                    config.name = AppConfigManager.KEY_KEEP_ALIVE
                    config.value = JsonUtils.toJson(keepAliveConfig)
                    AppConfigManager.saveAppConfig(config, true, true)
                }
                catchError {
                    it.printStackTrace()
                    it.message?.toToast()
                }
                onFinally {
                    LoadingDialog.cancelLoadingDialog()
                }
            }
        }
    }
}
