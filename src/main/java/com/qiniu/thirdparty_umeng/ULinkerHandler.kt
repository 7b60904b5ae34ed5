/*
 * Asks the Umeng link SDK for install parameters, then for the launching intent's link URI.
 */
package com.qiniu.thirdparty_umeng

import android.app.Activity
import android.content.Intent
import com.umeng.umlink.MobclickLink

fun Activity.getULinkerParams(intent: Intent) {
  MobclickLink.getInstallParams(this, false, LinkerHandler(this))
  // Each call gets its own LinkerHandler bound to this Activity.
  MobclickLink.handleUMLinkURI(this, intent.data, LinkerHandler(this))
}
