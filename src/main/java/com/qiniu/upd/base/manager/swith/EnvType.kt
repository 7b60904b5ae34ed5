/*
 * Envs are saved by constant name, so a saved name with no matching constant reads back as
 * Release.
 */
package com.qiniu.upd.base.manager.swith

/**
 * The server environments the app can talk to; Release is the production one.
 */
enum class EnvType {
    Dev,
    Beta,
    Release
}
