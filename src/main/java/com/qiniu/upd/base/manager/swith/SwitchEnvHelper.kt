/*
 * A process-wide singleton, and init must run first: before it there are no preferences, and
 * switching is refused as in a release build. currentEnv is what this process uses, while the
 * saved value is what the next start uses. The two differ after a switch whenever a restart
 * callback is registered. Callbacks sit in a static list that nothing here clears.
 */
package com.qiniu.upd.base.manager.swith

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * The current server environment, saved across starts. Only debug builds can switch: a release
 * build always runs on Release.
 */
class SwitchEnvHelper private constructor() {

    companion object {
        private const val SP_NAME = "switch_env"
        private const val KEY_ENV = "env"
        private val instance = SwitchEnvHelper()
        private val callbacks = ArrayList<Pair<Boolean, () -> Unit>>()

        @JvmStatic
        fun get(): SwitchEnvHelper = instance

        /**
         * onSwitched runs after each switch. needRestart: the callback restarts the app, which
         * then starts on the saved env, so this process keeps its current env; otherwise the new
         * env applies here at once.
         */
        @JvmStatic
        fun regist(needRestart: Boolean, onSwitched: () -> Unit) {
            callbacks.add(Pair(needRestart, onSwitched))
        }
    }

    private var sp: SharedPreferences? = null
    private var debug = false

    var currentEnv: EnvType = EnvType.Release
        private set

    fun init(app: Application, debug: Boolean) {
        this.debug = debug
        sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        currentEnv = if (debug) savedEnv() else EnvType.Release
    }

    private fun savedEnv(): EnvType {
        val name = sp?.getString(KEY_ENV, null)
        return EnvType.values().firstOrNull { it.name == name } ?: EnvType.Release
    }

    /**
     * Saves type (written before returning, so a restart reads it) and runs the callbacks.
     * Returns false, doing nothing, in a release build or when type is already the saved env.
     */
    fun switchEnv(type: EnvType): Boolean {
        // Comparing with the saved value rather than currentEnv lets a user switch back. For
        // example, with current Dev and a restart callback, a switch to Beta saves Beta while
        // current stays Dev, and switching to Dev afterwards still passes this check.
        if (!debug || type == savedEnv()) {
            return false
        }
        sp?.edit()?.putString(KEY_ENV, type.name)?.commit()
        if (callbacks.none { it.first }) {
            currentEnv = type
        }
        // Iterating over a copy lets a callback register another callback without a
        // concurrent-modification failure; the new one does not run this time.
        for ((_, callback) in ArrayList(callbacks)) {
            callback()
        }
        return true
    }
}
